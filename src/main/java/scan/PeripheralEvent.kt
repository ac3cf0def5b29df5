package scan

/** What the BLE scanner hands the device tracker for each advertising lock: its channel. */
typealias PeripheralEvent = app.channel.BleChannel
