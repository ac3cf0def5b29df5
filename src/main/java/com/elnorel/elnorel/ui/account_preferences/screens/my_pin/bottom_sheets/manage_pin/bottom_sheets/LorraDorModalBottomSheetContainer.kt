/*
 * Shows the PIN save status in a modal bottom sheet whose content follows state.saveResult. Saving
 * and Saved show a status message, Error offers a retry, and UseSeparatePins opens a further
 * choice sheet. Two ways out exist: the Saved state calls onDismiss itself after a pause, while
 * the separate-pins sheet only hides the modal, leaving any further handling to events sent
 * through onEvent.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin.bottom_sheets

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.BaseModalBottomSheetContainer
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ErrorWithSingleActionBottomSheet
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.StatusBottomSheet
import com.elnorel.elnorel.utils.sendFirebaseEventEffect

import lorrador.LorraDorEvent
import pin.state.LorraDorState
import lorrador.SavePinResult

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import theme.AppTheme

@Composable
fun LorraDorModalBottomSheetContainer(
    state: LorraDorState,
    modifier: Modifier = Modifier,
    onEvent: (event: LorraDorEvent) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // The sheet starts hidden, and skipping the half-expanded stop means it moves only between
    // hidden and fully expanded.
    val modalState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )

    val scope = rememberCoroutineScope()

    // hide() suspends, so it runs in the composition's scope. It only animates the sheet closed
    // and sends no event of its own.
    val dismissDialog = {
        scope.launch {
            modalState.hide()
        }
    }

    // Dismissal by the container is reported as LorraDorEvent.Dismiss rather than through
    // onDismiss.
    BaseModalBottomSheetContainer(
        modifier = modifier,
        onDismiss = {
            onEvent(LorraDorEvent.Dismiss)
        },
        skipHalfExpanded = true,
        modalState = modalState,
        roundedShape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp),
        contentData = state.saveResult,
        backgroundColor = AppTheme.colors.background
    ) { dialogData ->
        when (dialogData) {
            is SavePinResult.Saving -> StatusBottomSheet(
                text = stringResource(R.string.manage_pin_saving),
                imageRes = R.drawable.ic_bottom_saving
            )

            is SavePinResult.Saved -> {
                // Keyed on Unit, this starts once when the Saved branch enters composition. If the
                // result changes within 1500 ms, the effect is cancelled and onDismiss is never
                // called.
                LaunchedEffect(key1 = Unit) {
                    delay(1500)
                    onDismiss()
                }
                StatusBottomSheet(
                    text = stringResource(R.string.manage_pin_saved),
                    imageRes = R.drawable.ic_bottom_saved
                )
            }

            is SavePinResult.Error -> ErrorWithSingleActionBottomSheet(
                text = stringResource(R.string.manage_pin_error),
                buttonText = stringResource(R.string.manage_pin_error_button),
                onClick = {
                    onEvent(LorraDorEvent.Retry)
                }
            )

            is SavePinResult.UseSeparatePins -> {
                // Logs the analytics event while this branch is shown, before the choice sheet is
                // drawn.
                sendFirebaseEventEffect("Manage PIN - Confirm Use Separate")
                UseSeparatePinsBottomSheet(
                    onEvent = onEvent,
                    onDismiss = { dismissDialog() }
                )
            }

            else -> {}
        }
    }
}
