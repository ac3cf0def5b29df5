/*
 * Shows a modal bottom sheet whose content follows the dialog state in the given LorraDorState,
 * passing that state, the sheet state and the shape to a shared base container. User choices leave
 * as LorraDorAction values through onEvent, and the caller learns that a save has finished through
 * onSaved. The sheet's show and hide animation runs on a sheet state held here, and a remembered
 * coroutine scope runs the suspending hide call.
 */
package com.elnorel.elnorel.feature.account.my_pin.bottom_sheets.manage_pin.bottom_sheets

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
import com.elnorel.elnorel.component.bottom_sheet.BmxBaseModalBottomSheetContainer
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.TrackScreenViewEffect

import app.theme.ButterflyThemeAccessor

import bottomsheet.BmxErrorWithSingleActionBottomSheet
import bottomsheet.showStatusSheet as StatusBottomSheet

import lorrador.UseSeparatePinsBottomSheet

import pin.state.LorraDorAction
import pin.state.LorraDorDialogState
import pin.state.LorraDorState

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun LorraDorModalBottomSheetContainer(
    state: LorraDorState,
    modifier: Modifier = Modifier,
    onEvent: (LorraDorAction) -> Unit = {},
    onSaved: () -> Unit = {},
) {
    // The sheet starts hidden and skips the half-expanded stop, so it moves only between hidden
    // and fully expanded.
    val modalSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )

    val scope = rememberCoroutineScope()
    // hide() suspends while it animates, so it is launched in the remembered scope. It only hides
    // the sheet and sends no action by itself.
    fun dismiss(): Job = scope.launch { modalSheetState.hide() }

    // This is the container's dismiss callback, so any dismissal the container reports becomes a
    // Cancel action.
    fun sendDismissEvent() = onEvent(LorraDorAction.Cancel)

    BmxBaseModalBottomSheetContainer(
        modifier = modifier,
        sheetItem = state.dialogState,
        sheetState = modalSheetState,
        onDismiss = ::sendDismissEvent,
        shape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp),
        backgroundColor = ButterflyThemeAccessor.colors.sheetBackground.value,
    ) {
        when (it) {
            is LorraDorDialogState.Saving -> StatusBottomSheet(
                title = stringResource(R.string.manage_pin_saving),
                image = R.drawable.ic_bottom_saving,
            )
            is LorraDorDialogState.Error -> BmxErrorWithSingleActionBottomSheet(
                title = stringResource(R.string.manage_pin_error),
                buttonText = stringResource(R.string.manage_pin_error_button),
                onButtonClick = {
                    onEvent(LorraDorAction.Confirm)
                }
            )
            is LorraDorDialogState.Saved -> {
                // Keep the saved confirmation visible briefly before notifying the caller.
                LaunchedEffect(key1 = Unit) {
                    // The effect is keyed on Unit, so it runs once while the Saved branch stays
                    // composed and fires onSaved about 1.5 seconds after Saved appears. Leaving
                    // Saved before then cancels the effect, and onSaved is not called.
                    delay(1500)
                    onSaved()
                }
                StatusBottomSheet(
                    title = stringResource(R.string.manage_pin_saved),
                    image = R.drawable.ic_bottom_saved,
                )
            }
            is LorraDorDialogState.SeparatePins -> {
                TrackScreenViewEffect(ScreenId.MANAGE_PIN_SEPARATE)
                // Closing this sheet calls dismiss, which hides the sheet without sending Cancel.
                // Its pin choices go straight to onEvent.
                UseSeparatePinsBottomSheet(
                    onDismiss = ::dismiss,
                    onPinChange = onEvent,
                )
            }
        }
    }
}
