/*
 * Enumerates access point capabilities, each tied to the exact string it is looked up by.
 */
package com.elnorel.elnorel.domain.model

enum class BmxAccessPointCapability(val capability: String) {
    DeliveryAuth("DELIVERY_AUTHORIZATIONS"),
    DeliveryPass("DELIVERY_PASS"),
    DoorPins("DOOR_PINS"),
    SwipeToOpen("SWIPE_TO_OPEN"),
    ElevatorEnabled("CALL_ELEVATOR_ENABLED"),
    ElevatorCall("ELEVATOR_CALL"),
    Unknown("UNKNOWN"),
    VirtualKeys("VIRTUAL_KEYS");

    companion object {
        /**
         * Scans every constant for an exact, case-sensitive match, and returns Unknown when
         * nothing matches, including for an empty string.
         */
        fun fromCapability(search: String) = values().find { it.capability == search } ?: Unknown
    }
}
