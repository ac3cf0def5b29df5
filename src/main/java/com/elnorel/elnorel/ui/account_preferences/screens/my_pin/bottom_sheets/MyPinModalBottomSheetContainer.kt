/*
 * Shows the PIN screen's modal bottom sheet based on state.dialogState. The sheet state, shape,
 * background and a render lambda are passed to BaseModalBottomSheetContainer. The lambda draws
 * LorraDorBottomSheet for a ManagePinState and placeholder text for any other state. The
 * container's dismiss callback sends PinScreenEvent.DismissDialog to onEvent, while the inner
 * sheet's onDismiss only animates the sheet hidden.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin.LorraDorBottomSheet
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.BaseModalBottomSheetContainer
import com.elnorel.elnorel.utils.sendFirebaseEventEffect

import pinstate.ManagePinState
import pinstate.PinScreenEvent
import pinstate.PinScreenState

import kotlinx.coroutines.launch

import theme.AppTheme

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MyPinModalBottomSheetContainer(
    state: PinScreenState,
    modifier: Modifier = Modifier,
    onEvent: (PinScreenEvent) -> Unit = {}
) {
    // The sheet starts hidden, and skipHalfExpanded keeps it moving only between hidden and fully
    // expanded.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    val scope = rememberCoroutineScope()
    // hide() suspends, so it runs in a coroutine from a scope that is remembered across
    // recompositions.
    val dismissDialog = {
        scope.launch {
            sheetState.hide()
        }
    }
    val shape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp)
    BaseModalBottomSheetContainer(
        modifier = modifier,
        dialogState = state.dialogState,
        sheetState = sheetState,
        dismissDialog = { onEvent(PinScreenEvent.DismissDialog) },
        dismissOnSwipeingDown = true,
        shape = shape,
        backgroundColor = AppTheme.colors.backgroundColor.background,
        backgroundAlpha = 0.97f,
        renderDialog = { dialogState ->
            if (dialogState is ManagePinState) {
                // Called only in this branch, so the "Manage PIN" screen name is reported only
                // while this sheet is rendered.
                sendFirebaseEventEffect(screenName = "Manage PIN")
                LorraDorBottomSheet(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    state = dialogState,
                    onDismiss = { dismissDialog() },
                    onEvent = onEvent,
                )
            } else {
                // Fallback for any dialog state that is not a ManagePinState.
                Text("Not implemented dialog")
            }
        }
    )
}
