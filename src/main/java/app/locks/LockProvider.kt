package app.locks

/** The kit's locks by id, under the name that the RFID service gives them. */
typealias LockProvider = deviceprovider.DeviceProvider
