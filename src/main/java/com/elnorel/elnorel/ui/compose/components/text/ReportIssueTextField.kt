/*
 * Renders a controlled multi-line text field for an issue report. The caller owns the message text
 * and receives each edit through onMessageChange, and the colours follow the system dark or light
 * setting. Pressing Done on the keyboard only hides the soft keyboard and submits nothing.
 */
package com.elnorel.elnorel.ui.compose.components.text

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R

@Composable
fun ReportIssueTextField(
    message: String,
    onMessageChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The controller can be null when no software keyboard controller is available, hence the safe
    // call in the Done handler.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Colours switch with the system dark theme rather than with the app theme.
    val backgroundColor = if (isSystemInDarkTheme()) Color.DarkGray else Color.LightGray
    val textColor = if (isSystemInDarkTheme()) Color.White else Color.Black
    val fontSize = 16.sp

    val textStyle = TextStyle(
        color = textColor,
        fontSize = fontSize,
        textAlign = TextAlign.Start
    )

    // Both indicator lines are transparent so no underline shows, and the placeholder reuses the
    // text colour at medium alpha.
    val textFieldColors = TextFieldDefaults.textFieldColors(
        textColor = textColor,
        backgroundColor = backgroundColor,
        cursorColor = textColor,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        placeholderColor = textColor.copy(alpha = ContentAlpha.medium),
    )

    // The Done handler is remembered per keyboard controller, so a new lambda is built only when
    // the controller changes; the field grows to at most 10 visible lines.
    TextField(
        value = message,
        onValueChange = onMessageChange,
        modifier = modifier,
        textStyle = textStyle,
        placeholder = {
            Text(stringResource(id = R.string.support_report_issue_hint))
        },
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = remember<KeyboardActionScope.() -> Unit>(keyboardController) {
                { keyboardController?.hide() }
            }
        ),
        colors = textFieldColors,
        maxLines = 10
    )
}
