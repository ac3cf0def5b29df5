/*
 * Renders a rounded, full-width multi-line text input built on BasicTextField, with an optional
 * placeholder and character counter. Edits pass from BasicTextField through a length filter to the
 * caller's onValueChange. The field is controlled, so it shows only the value the caller passes
 * back. When maxLength is set, the counter reads that same value.
 */
package ui.textfield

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
import app.theme.ThemeAccessor
import com.elnorel.elnorel.R

/**
 * Omitted colour and style defaults are read from ThemeAccessor.instance on each call, so the
 * field follows whatever theme that accessor holds.
 */
@Composable
fun BmxMultiLineTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit = {},
    placeholder: String = "",
    maxLength: Int? = null,
    backgroundColor: Color = ThemeAccessor.instance.colors.textInput.background,
    textStyle: TextStyle = ThemeAccessor.instance.typography.body.copy(
        color = ThemeAccessor.instance.colors.textInput.text,
    ),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    BasicTextField(
        value = value,
        // Input longer than maxLength is dropped
        onValueChange = { newValue ->
            maxLength?.let {
                // An edit is rejected whole, not truncated: with maxLength 10, pasting into an
                // 8-character value to make 12 forwards nothing, and the value stays at 8.
                if (newValue.length <= maxLength) {
                    onValueChange(newValue)
                }
            } ?: run {
                // With no maxLength, every edit is forwarded unchanged.
                onValueChange(newValue)
            }
        },
        textStyle = textStyle,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        modifier = modifier
            .defaultMinSize(minHeight = 60.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(backgroundColor),
        cursorBrush = SolidColor(textStyle.color),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder is drawn under innerTextField in the same top-start corner, so
                // it shows only while the caller's value is empty.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = textStyle.color.copy(alpha = 0.85f),
                        style = textStyle,
                    )
                }
                innerTextField()
                // The counter counts the accepted value, for example "8 / 10" plus the localized
                // suffix, and sits bottom-right inside the 16 dp padding.
                maxLength?.let {
                    Text(
                        text = "${value.length} / $maxLength ${stringResource(R.string.text_field_character_limit)}",
                        color = ThemeAccessor.instance.colors.textInput.text,
                        style = ThemeAccessor.instance.typography.caption.copy(
                            fontWeight = FontWeight.Light,
                        ),
                        modifier = Modifier.align(Alignment.BottomEnd)
                    )
                }
            }
        },
    )
}
