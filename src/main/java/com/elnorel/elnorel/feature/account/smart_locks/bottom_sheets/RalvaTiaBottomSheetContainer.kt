package com.elnorel.elnorel.feature.account.smart_locks.bottom_sheets

import android.content.Intent
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.elnorel.elnorel.component.bottom_sheet.BmxBaseModalBottomSheetContainer
import com.elnorel.elnorel.feature.account.smart_locks.RalvaTiaEvent
import com.elnorel.elnorel.feature.account.smart_locks.SmartLockAction
import com.elnorel.elnorel.feature.legacy.integration.salto.data.ElsaNixRepository
import com.elnorel.elnorel.utils.compose.ObserveAsEffects
import elsanix.connect.ConnectElsaNixBottomSheet
import elsanix.connect.ElsaNixConfirmationBottomSheet
import kotlinx.coroutines.flow.Flow
import ralvatia.RalvaTiaState

/**
 * The smart locks screen's sheets. A tapped lock's dialog state (OpenSmartLock for a lock that is
 * not connected, DeleteSmartLock for a connected one) opens its account sheet; that sheet's button
 * moves on to the confirmation sheet, which sends the connect or remove event. The view model's
 * OpenSmartLock event (after a confirmed connect) opens the Salto KS sign-in page. [onBack] is the
 * screen's own back; the sheets close through DismissDialogEvent.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RalvaTiaBottomSheetContainer(
    state: RalvaTiaState,
    eventFlow: Flow<Any>,
    onEvent: (RalvaTiaEvent) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    // The account sheet's button leads to the confirmation step of the same dialog state.
    var confirming by remember(state.dialogState) { mutableStateOf(false) }
    val dismiss = remember(onEvent) { { onEvent(RalvaTiaEvent.DismissDialogEvent) } }

    ObserveAsEffects(eventFlow) { event ->
        if (event is SmartLockAction.OpenSmartLock) {
            context.startActivity(Intent(Intent.ACTION_VIEW, ElsaNixRepository().signInUri()))
        }
    }
    // The base container opens on a new dialog state but does not close when it is cleared.
    LaunchedEffect(state.dialogState) {
        if (state.dialogState == null) {
            sheetState.hide()
        }
    }

    BmxBaseModalBottomSheetContainer(
        sheetItem = state.dialogState,
        sheetState = sheetState,
        onDismiss = dismiss,
    ) { action ->
        val isConnected = action is SmartLockAction.DeleteSmartLock
        if (confirming) {
            ElsaNixConfirmationBottomSheet(
                isRemove = isConnected,
                onEvent = onEvent,
                onCancel = dismiss,
            )
        } else {
            ConnectElsaNixBottomSheet(
                isConnected = isConnected,
                onEvent = { confirming = true },
                onClose = dismiss,
            )
        }
    }
}
