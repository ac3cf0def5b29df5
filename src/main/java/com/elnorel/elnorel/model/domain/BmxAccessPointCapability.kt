/*
 * Maps capability strings to constants with an exact, case-sensitive match; findByCapability
 * returns Unknown for any string that matches none, for example "bluetooth" in lowercase.
 */
package com.elnorel.elnorel.model.domain

enum class BmxAccessPointCapability(val capability: String) {
    Bluetooth("BLUETOOTH"),
    DeliveryAuth("DELIVERY_AUTHORIZATIONS"),
    DeliveryPass("DELIVERY_PASS"),
    DoorPins("DOOR_PINS"),
    SwipeToOpen("SWIPE_TO_OPEN"),
    ElevatorEnabled("CALL_ELEVATOR_ENABLED"),
    ElevatorCall("ELEVATOR_CALL"),
    Unknown("UNKNOWN"),
    VirtualKeys("VIRTUAL_KEYS"),
    Sollavia("SOLLAVIA_MOBILE_CREDENTIALS");

    companion object {
        fun findByCapability(search: String) = entries.firstOrNull { it.capability == search } ?: Unknown
    }
}
