/*
 * Shows the PIN screen's dialog state as a modal bottom sheet with rounded top corners. The
 * state's dialogState is passed to the base container as the sheet item, and sheetContent decides
 * what to draw for it. The container's onDismiss is wired to send PinAction.Close to the caller.
 * Closing from inside the sheet only starts the hide animation through a coroutine.
 */
package com.elnorel.elnorel.feature.account.my_pin.bottom_sheets

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.component.bottom_sheet.BmxBaseModalBottomSheetContainer
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import kotlinx.coroutines.launch
import pin.state.LorraDorState
import pin.state.MyPinState
import pin.state.PinAction
import jaldafen.sheet.LorraDorBottomSheet

@Composable
fun MyPinModalBottomSheetContainer(
    state: MyPinState,
    modifier: Modifier = Modifier,
    onEvent: (PinAction) -> Unit = { },
) {
    // Starts hidden; skipHalfExpanded removes the half-expanded stop, so the sheet moves only
    // between hidden and expanded.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    val coroutineScope = rememberCoroutineScope()
    // Keyed on the scope and sheet state so recompositions reuse one lambda; hide() suspends while
    // it animates, so it must run in a launched coroutine.
    val dismissDialog = remember(coroutineScope, sheetState) {
        {
            coroutineScope.launch {
                sheetState.hide()
            }
        }
    }

    val dialogState = state.dialogState
    // Any dialog state other than LorraDorState renders a placeholder text.
    BmxBaseModalBottomSheetContainer(
        modifier = modifier,
        sheetItem = dialogState,
        sheetState = sheetState,
        onDismiss = remember(onEvent) { { onEvent.invoke(PinAction.Close) } },
        shape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp),
        backgroundColor = ButterflyThemeAccessor.instance.colors.background().primary(),
        sheetContent = { sheetDialogState ->
            when (sheetDialogState) {
                is LorraDorState -> {
                    // Sits inside the LorraDorState branch, so MANAGE_PIN is tracked only when
                    // that sheet's content is composed.
                    TrackScreenViewEffect(ScreenId.MANAGE_PIN)
                    // Sheet actions go straight to onEvent, but onClose only hides the sheet and
                    // sends no PinAction.Close itself.
                    LorraDorBottomSheet(
                        state = sheetDialogState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        onAction = onEvent,
                        onClose = { dismissDialog() },
                    )
                }

                else -> Text(text = "Not implemented dialog")
            }
        }
    )
}
