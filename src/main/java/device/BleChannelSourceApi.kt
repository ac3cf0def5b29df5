package device

/** A holder of a lock channel's provider ([app.device.ble.BleChannelSource]). */
interface BleChannelSourceApi
