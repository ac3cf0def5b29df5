package channel

/** A lock channel whose peripheral emits the lock's indications (app.ble.lock.PelvoVioSession). */
interface BleEventEmitter
