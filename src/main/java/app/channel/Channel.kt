package app.channel

/** A channel to a device that the kit found (over BLE: `BleChannel`). */
interface Channel
