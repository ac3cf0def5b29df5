package com.elnorel.elnorel.feature.account.smart_locks

import ralvatia.SmartLockItemState

/**
 * What the smart locks screen and its account sheets send: a tap on a lock row (connect or
 * disconnect), the account sheet's dismissal, and the confirmation sheet's connect or remove.
 */
sealed interface RalvaTiaEvent {
    data class ConnectSmartLockEvent(val item: SmartLockItemState) : RalvaTiaEvent
    data class DisconnectSmartLockEvent(val item: SmartLockItemState) : RalvaTiaEvent
    data object DismissDialogEvent : RalvaTiaEvent
    data object ConnectElsaNixEvent : RalvaTiaEvent
    data object RemoveElsaNixEvent : RalvaTiaEvent
}
