package account.support.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import component.header.BackAction
import component.header.BmxDetailsActionHeader
import component.header.CloseAction

/**
 * A unified header for every support screen.
 * @param title Centered title text
 * @param modifier Parent [Modifier] for the header root
 * @param onClose Close action handler callback
 * @param showBack Flag that dictates if the back action is shown
 * @param onBack Back action handler callback
 */
@Composable
fun SupportScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {},
    showBack: Boolean = false,
    onBack: () -> Unit = {},
) = BmxDetailsActionHeader(
    title = title,
    modifier = modifier,
    leadingAction = if (showBack) BackAction(onBack) else null,
    trailingAction = CloseAction(onClose),
)
