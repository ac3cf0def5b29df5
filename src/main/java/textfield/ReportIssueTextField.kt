package textfield

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import ui.textfield.BmxMultiLineTextField

/** The report-issue screen's message field: the kit's multi-line field with the message hint. */
@Composable
fun reportIssueTextField(
    messageText: String,
    onMessageChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    BmxMultiLineTextField(
        modifier = modifier,
        value = messageText,
        onValueChange = onMessageChanged,
        placeholder = stringResource(R.string.report_issue_message_hint),
    )
}
