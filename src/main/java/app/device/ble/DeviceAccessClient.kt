package app.device.ble

/** What the lock answers to the latch command that [DeviceAccessFlow] sends. */
typealias DeviceAccessClient = Any
