/*
 * Door positions, each carrying the protocol DoorState it matches; valueOf turns a status string
 * into one of them.
 */
package com.tallevo.model.supporting.position

import com.tallevo.ble2.proto.DoorState

sealed class DoorPosition(
    val doorState: DoorState,
) : MechanismPosition() {
    object Closed : DoorPosition(DoorState.CLOSED)
    object Ajar : DoorPosition(DoorState.AJAR)
    object WideOpen : DoorPosition(DoorState.OPEN)
    object Uninitialized : DoorPosition(DoorState.INIT)

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Closed" or any other string falls back to
         * Uninitialized.
         */
        fun valueOf(string: String) = when (string) {
            "closed" -> Closed
            "ajar" -> Ajar
            "wideOpen" -> WideOpen
            else -> Uninitialized
        }
    }
}
