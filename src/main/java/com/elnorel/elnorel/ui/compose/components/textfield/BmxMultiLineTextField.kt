/*
 * A multi-line text input for Compose built on BasicTextField, with its text held by the caller.
 * The caller passes the text in as value and must pass each accepted edit back through
 * onValueChanged. If an edit would make the text longer than maxLength, the whole edit is
 * rejected. The decoration box draws a placeholder while the text is empty, then the editable
 * text, then an optional character counter.
 */
package com.elnorel.elnorel.ui.compose.components.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import theme.AppTheme

/**
 * The default onValueChanged ignores every edit, so the shown text only changes when the caller
 * supplies a new value.
 */
@Composable
fun BmxMultiLineTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChanged: (String) -> Unit = {},
    placeholder: String = "",
    maxLength: Int? = null,

    backgroundColor: Color = AppTheme.colors.input().background(),
    textStyle: TextStyle = AppTheme.typography.body().copy(
        color = AppTheme.colors.input().text()
    ),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // The field is clipped to the rounded shape before the background is drawn, so the fill
    // follows the 10dp corners. The cursor uses the same color as the text.
    BasicTextField(
        value = value,
        onValueChange = {
            // Input beyond maxLength is dropped
            if (maxLength == null || it.length <= maxLength) {
                // For example, with maxLength 5 and value "abcd", pasting "xyz" gives "abcdxyz" (7
                // characters). The edit is rejected and value stays "abcd"; it is not trimmed to
                // "abcde".
                onValueChanged(it)
            }
        },
        modifier = modifier
            .defaultMinSize(minHeight = 60.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(backgroundColor),
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = false,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(textStyle.color),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The placeholder depends on the caller's value, not on what the field shows
                // internally.
                if (value.isEmpty()) {
                    // The placeholder uses the text style at 85% of the text color's alpha.
                    Text(
                        text = placeholder,
                        color = textStyle.color.copy(alpha = 0.85F),
                        style = textStyle
                    )
                }
                // BasicTextField needs this call for the text to be drawn and to take input.
                innerTextField()
                if (maxLength != null) {
                    // The counter counts the raw value, not the transformed text. For example,
                    // "abc" with maxLength 10 shows "3 / 10 " followed by the localized label.
                    Text(
                        text = "${value.length} / $maxLength " + stringResource(R.string.text_field_character_limit),
                        modifier = Modifier
                            .align(Alignment.BottomEnd),
                        color = AppTheme.colors.input().text(),
                        style = AppTheme.typography.caption()
                            .copy(fontWeight = FontWeight.Light)
                    )
                }
            }
        }
    )
}
