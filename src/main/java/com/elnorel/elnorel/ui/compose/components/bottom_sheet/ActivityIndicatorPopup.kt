/*
 * Shows a modal bottom sheet that reports the progress of a save. It has three states: saving,
 * saved (which closes itself after a second) and failed (which shows an error with a retry
 * action). A null state hides the sheet, and the hide animation runs on a coroutine scope tied to
 * this composable.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.ActivityIndicatorState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ActivityIndicatorPopup(
    state: ActivityIndicatorState?,
    modifier: Modifier = Modifier,
    onSaved: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onRetry: () -> Unit = {},
    message: String? = null,
) {
    // With half-expansion skipped, the sheet moves only between hidden and fully expanded.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )

    val coroutineScope = rememberCoroutineScope()
    // Hiding suspends while it animates, so each call launches it on the remembered scope and
    // returns at once.
    val dismissDialog = {
        coroutineScope.launch {
            sheetState.hide()
        }
    }

    // Runs again whenever the state changes; only a null state hides the sheet here.
    LaunchedEffect(key1 = state) {
        if (state == null) {
            dismissDialog()
        }
    }

    BaseModalBottomSheetContainer(
        modifier = modifier,
        sheetData = state,
        sheetState = sheetState,
        onDismiss = onDismiss,
        dismissOnBack = true
    ) { state ->
        when (state) {
            ActivityIndicatorState.Saving -> {
                StatusBottomSheet(
                    title = stringResource(id = R.string.away_message_saving),
                    iconRes = R.drawable.ic_bottom_saving
                )
            }
            ActivityIndicatorState.Saved -> {
                // Keep the "saved" sheet visible for a second before closing it
                LaunchedEffect(key1 = Unit) {
                    // The Unit key starts this timer once, when the saved branch enters
                    // composition. If the branch leaves composition first, the timer is cancelled,
                    // and neither the hide nor onSaved runs.
                    delay(1000)
                    dismissDialog()
                    // Called as soon as the hide is launched, without waiting for the animation to
                    // finish.
                    onSaved()
                }
                StatusBottomSheet(
                    title = stringResource(id = R.string.away_message_saved),
                    iconRes = R.drawable.ic_bottom_saved
                )
            }
            ActivityIndicatorState.Failed -> {
                ErrorWithSingleActionBottomSheet(
                    title = message ?: stringResource(R.string.manage_pin_error),
                    actionText = stringResource(R.string.away_message_try_again),
                    onAction = onRetry
                )
            }
        }
    }
}
