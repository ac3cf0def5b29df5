package api

/**
 * A lock's BLE credential as the reader transaction takes it: the encrypted credential blob [cp],
 * its key index [kmd] and the device's 8-byte id [dUid].
 */
class BleCredentials(val cp: ByteArray, val kmd: ByteArray, val dUid: ByteArray)
