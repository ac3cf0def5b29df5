package com.elnorel.elnorel.component.bottom_sheet

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import bottomsheet.BmxErrorWithSingleActionBottomSheet
import bottomsheet.showStatusSheet
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.AccountAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BmxActivityIndicatorPopup(
    action: AccountAction? = null,
    modifier: Modifier = Modifier,
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onRetry: () -> Unit = {},
    errorMessage: String? = null,
    // The names that the account screens call: the action as actionState, activityState or
    // apiFailed; OK, dismiss and retry as on*Tapped (retry also as onPositiveCtaClicked); onClose
    // (onCloseTap, onCloseClicked) runs with onDismiss when the popup has closed.
    actionState: AccountAction? = action,
    activityState: AccountAction? = actionState,
    apiFailed: AccountAction? = activityState,
    onOkTapped: () -> Unit = onConfirm,
    onDismissTapped: () -> Unit = onDismiss,
    onRetryTapped: () -> Unit = onRetry,
    onPositiveCtaClicked: () -> Unit = onRetryTapped,
    onClose: () -> Unit = {},
    onCloseTap: () -> Unit = onClose,
    onCloseClicked: () -> Unit = onCloseTap,
) {
    val action = apiFailed
    val onConfirm = onOkTapped
    val onDismiss = { onDismissTapped(); onCloseClicked() }
    val onRetry = onPositiveCtaClicked
    // With half-expanded skipped, the sheet moves only between hidden and fully expanded.
    val state = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    val scope = rememberCoroutineScope()
    // Remembered per scope and state so effects reuse one lambda; hide() runs in this
    // composition's scope and is not awaited by callers.
    val dismiss = remember(scope, state) { { scope.launch { state.hide() } } }

    // Hide the sheet once there is no action left to show
    LaunchedEffect(key1 = action) {
        if (action == null) {
            dismiss()
        }
    }

    BmxBaseModalBottomSheetContainer(
        modifier = modifier,
        sheetItem = action,
        sheetState = state,
        onDismiss = onDismiss,
        true
    ) {
        when (it) {
            is AccountAction.DismissAccount -> {
                showStatusSheet(
                    title = stringResource(R.string.away_message_saving),
                    image = R.drawable.ic_bottom_saving,
                )
            }
            is AccountAction.RefreshAccount -> {
                BmxErrorWithSingleActionBottomSheet(
                    title = errorMessage ?: stringResource(R.string.manage_pin_error),
                    buttonText = stringResource(R.string.away_message_try_again),
                    onButtonClick = onRetry,
                )
            }
            is AccountAction.ConfirmAccount -> {
                // Keep the saved state visible for a moment before closing
                LaunchedEffect(key1 = Unit) {
                    delay(1000)
                    // hide() is only launched here, so onConfirm runs without waiting for the
                    // sheet to finish closing. The popup's dismissal (which clears the shown
                    // action) runs first: onConfirm may close the screen or sheet that holds the
                    // popup before it settles hidden, and the action would stay for the next one.
                    dismiss()
                    onDismiss()
                    onConfirm()
                }
                showStatusSheet(
                    title = stringResource(R.string.away_message_saved),
                    image = R.drawable.ic_bottom_saved,
                )
            }
        }
    }
}
