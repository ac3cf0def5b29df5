/*
 * Lists the door unlock methods, each paired with a lowercase string value.
 */
package com.elnorel.elnorel.model.domain.ble

enum class DoorUnlockMethod(internal val value: String) {
    API("api"),
    BLE_INTERCOM("ble_intercom"),
    BLE_RENSATRO("ble_rensatro"),
}
