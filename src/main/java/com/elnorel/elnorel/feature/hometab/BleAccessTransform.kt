/*
 * Wraps the Bluetooth and location flags into a BleState unchanged.
 */
package com.elnorel.elnorel.feature.hometab

import app.hometab.shortcuts.BleState

class BleAccessTransform {
    suspend fun createWithFlags(bluetoothOn: Boolean, locationOn: Boolean): BleState = BleState(bluetoothOn, locationOn)
}
