package factory

/** The kit's device factory under the name that the device tracker gives it. */
typealias DeviceFactory = app.lock.adapter.LockFactory
