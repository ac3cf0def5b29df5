package config

/**
 * Stand-in for the reader SDK's BLE identifiers (package `config`, which
 * com.galvavel.leafble.WlBluetoothController reads and does not hold). The service UUID is the one
 * that the app's own RensaTro code scans for (app.timing.RensatroBleCrypto). The command
 * characteristic's UUID is not known here; the reader is a device that this project does
 * not rebuild, so this value only names a characteristic under the same service for the SDK's
 * code to look up.
 */
object BleUuids {
    const val serviceUuid = "3420D81A-AF2C-11E5-BF7F-FEFF819CDC9F"
    const val commandUuid = "3420D81B-AF2C-11E5-BF7F-FEFF819CDC9F"
}
