package app.ble

/** A lock that is handed its live BLE channel once connected. */
interface BleChannelOwner {
    fun setChannel(channel: BleChannel)
}
