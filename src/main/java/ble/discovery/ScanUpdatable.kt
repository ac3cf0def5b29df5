package ble.discovery

import app.ble.session.BlePeripheralBase

/** A tracked device that takes the channel of a newer scan of itself. */
interface ScanUpdatable {
    fun update(peripheral: BlePeripheralBase)
}
