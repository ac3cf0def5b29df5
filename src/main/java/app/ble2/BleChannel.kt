package app.ble2

/** The lock channel that `BleChannelProvider` supplies. */
interface BleChannel
