package app.device.ble

/** The lock's channel as the device sessions get it from the lock's channel reference (none while the lock is away). */
typealias BleConnectableChannel = app.ble.BleChannel?
