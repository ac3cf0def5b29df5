package app.ble2

/** Receives the BLE events of a lock's channel. */
interface BleEventSink
