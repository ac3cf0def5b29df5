package app.ble.lock

/** The Unite lock's characteristics: the lock's GATT table, `ble.auth.GattCharacteristics` (with its access code characteristic). */
typealias LockCharacteristics = ble.auth.GattCharacteristics
