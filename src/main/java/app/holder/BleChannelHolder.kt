package app.holder

import app.ble.BleChannel

/** Holds a lock's current BLE channel; the lock's controllers read it from here on each call. */
open class BleChannelHolder(var channel: BleChannel? = null)
