package keys

/** A holder of a lock channel's provider ([app.device.ble.BleChannelHolder]). */
interface BleChannelHolderApi
