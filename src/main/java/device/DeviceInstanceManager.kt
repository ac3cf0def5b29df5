package device

/** The kit's device registry: `app.device.DeviceInstanceManager`. */
typealias DeviceInstanceManager = app.device.DeviceInstanceManager
