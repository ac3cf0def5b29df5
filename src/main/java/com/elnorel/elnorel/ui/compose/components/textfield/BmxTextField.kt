/*
 * A single-line text field that wraps BasicTextField in its own decoration: a label on top, a
 * placeholder while the value is empty, an optional trailing icon, an underline divider, and
 * optional supporting text below. The caller owns the text. Edits go out through onValueChange,
 * and the field shows only the value passed back in. Focus is tracked locally and, together with
 * isError, sets the divider's color and thickness.
 */
package com.elnorel.elnorel.ui.compose.components.textfield

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppTheme

@Composable
fun BmxTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit = {},
    label: String = "",
    placeholder: String? = "",
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    supportingText: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null
) {
    // Remembered across recompositions, so focus survives redraws; it starts false until
    // onFocusChanged first reports.
    var isFocused: Boolean by remember { mutableStateOf(false) }

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .onFocusChanged {
                // Writing this state triggers recomposition, which restyles the divider below.
                isFocused = it.isFocused
            },
        textStyle = AppTheme.typography.body1.copy(
            color = AppTheme.colors.palette.primary
        ),
        singleLine = true,
        maxLines = 1,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(AppTheme.colors.palette.primary),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
    ) { innerTextField ->
        Column(modifier = Modifier.fillMaxWidth()) {
            // The label is drawn even when it is the empty default, so the 10.dp gap beneath it is
            // always present.
            Text(
                text = label,
                color = AppTheme.colors.palette.label,
                style = AppTheme.typography.subtitle1.copy(
                    lineHeight = 18.sp
                )
            )
            Spacer(modifier = Modifier.height(10.dp))
            Box(modifier = Modifier.fillMaxWidth()) {
                // The placeholder sits in the same Box before innerTextField, so typed text draws
                // over its position; it disappears as soon as value has any character.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder ?: "",
                        style = AppTheme.typography.body1.copy(
                            color = AppTheme.colors.palette.primary.copy(alpha = 0.3f)
                        )
                    )
                }
                innerTextField()
                // The icon overlays the input area and is aligned to the Box's center end rather
                // than laid out beside the text.
                trailingIcon?.let {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                    ) {
                        it()
                    }
                }
            }
            Spacer(modifier = Modifier.height(6.dp))
            Divider(
                modifier = Modifier.fillMaxWidth(),
                color = when {
                    // Error wins over focus: a focused field with isError true gets the error
                    // color, and a 2.dp line because either flag thickens it.
                    isError -> AppTheme.colors.palette.error
                    isFocused  -> AppTheme.colors.palette.focusedDivider
                    else -> AppTheme.colors.palette.divider
                },
                thickness = if(isFocused || isError) 2.dp else 1.dp,
            )
            // The spacer is added only together with supportingText, so without it no gap follows
            // the divider.
            supportingText?.let {
                Spacer(modifier = Modifier.height(6.dp))
                it()
            }
        }
    }
}
