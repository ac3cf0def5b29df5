package app.ble

/** A live BLE channel to one lock (the model's own channel class implements it): the duplex BLE channel. */
typealias BleChannel = app.ble.channel.DuplexBleChannel
