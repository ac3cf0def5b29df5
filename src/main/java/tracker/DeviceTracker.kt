package tracker

/** The kit's device registry: `app.device.DeviceInstanceManager`. */
typealias DeviceTracker = app.device.DeviceInstanceManager
