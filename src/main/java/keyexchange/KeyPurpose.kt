package keyexchange

/**
 * What a value that LockKeyManager stores is for; its suffix ends the value's storage key, so that
 * the values of one lock and user stay apart.
 */
enum class KeyPurpose {
    Encryption,
    Decryption,
    MobileSessionEncryption,
    BleAccessCodeUniqueId,
    PairedDevices,
    RestorableDevices,
    Counter;

    fun suffix(): String = "_" + name.lowercase()
}
