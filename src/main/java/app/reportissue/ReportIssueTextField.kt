/*
 * Renders a controlled multi-line text field for writing an issue report. The caller owns the text
 * and receives every edit through onMessageChange. Colors follow the system dark-theme setting,
 * and pressing the keyboard's Done action hides the soft keyboard.
 */
package app.reportissue

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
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
fun ReportIssueTextField (
    message: String,
    onMessageChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Can be null, hence the safe call in the Done action.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Text color doubles as cursor color and, at medium alpha, as placeholder color.
    val containerColor = if (isSystemInDarkTheme()) Color.DarkGray else Color.LightGray
    val textStyleColor = if (isSystemInDarkTheme()) Color.White else Color.Black

    // The shown value is always the message parameter, so typed text appears only once the caller
    // feeds it back through onMessageChange.
    TextField(
        value = message,
        readOnly = false,
        textStyle = TextStyle(color = textStyleColor, fontSize = 16.sp, textAlign = TextAlign.Start),
        onValueChange = onMessageChange,
        placeholder = { Text(stringResource(R.string.report_issue_message_hint)) },
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Done,
        ),
        colors = TextFieldDefaults.textFieldColors(
            textColor = textStyleColor,
            backgroundColor = containerColor,
            cursorColor = textStyleColor,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            placeholderColor = textStyleColor.copy(ContentAlpha.medium),
        ),
        keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
        maxLines = 10,
        modifier = modifier,
    )
}
