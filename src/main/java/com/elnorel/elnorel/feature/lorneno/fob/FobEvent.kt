/*
 * Lists the fob events; only OnFobIdentifierChanged carries a value, and each other event is a
 * data object singleton.
 */
package com.elnorel.elnorel.feature.lorneno.fob

sealed interface FobEvent {
    data class OnFobIdentifierChanged(val identifier: String) : FobEvent
    data object OnProgram : FobEvent
    data object OnProgramBlockInstruction : FobEvent
    data object OnRetry : FobEvent
    data object OnSelectLocksForProgram : FobEvent
    data object OnChooseProgrammingLock : FobEvent
    data object OnBluetoothEnabled : FobEvent
    data object OnSuccessAcknowledged : FobEvent
    data object OnDismiss : FobEvent
}
