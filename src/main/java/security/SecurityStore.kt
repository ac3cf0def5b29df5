/*
 * Declares the per-user store through which lock secrets are reached: keys, per-lock encryption,
 * access-code counters, paired devices and their groups, and key derivation. Implementations
 * supply only the abstract calls; every default method below forwards to one of them, so changing
 * an abstract call changes each alias built on it.
 */
package security

import app.devicestore.DeviceSavedBundle
import groups.DeviceGroup
import java.security.KeyPair

/**
 * The per-user store of lock keys, access-code ids and paired devices (LockKeyManager). The lower
 * group gives the same calls under the names that the BLE classes use.
 */
interface SecurityStore {
    val userId: String
    val clientId: String

    fun storeKeys(lockId: String, encryptionKey: ByteArray, decryptionKey: ByteArray)
    fun storeMobileSessionKey(lockId: String, mobileSessionEncryptionKey: ByteArray)
    fun clearLockKeys(lockId: String)
    fun encryptForLock(lockId: String, message: ByteArray): ByteArray
    fun decryptForLock(lockId: String, message: ByteArray): ByteArray
    fun getAccessCodeCounter(lockId: String): Long
    fun setAccessCodeCounter(lockId: String, counter: Long)
    fun getPairedDevices(): List<DeviceSavedBundle>
    fun addDeviceToGroup(id: String, group: DeviceGroup)
    fun addPairedDevice(device: DeviceSavedBundle)
    fun getDevicesForGroup(group: DeviceGroup): List<String>
    fun generateEcKeyPair(): KeyPair
    fun deriveHkdfKey(lockId: String, hkdfSaltyBytes: ByteArray): ByteArray
    fun combineKeyAndSalt(appPublicKeyBytes: ByteArray, appSaltBytes: ByteArray): ByteArray
    /**
     * deriveDecryptionKey returns this whole pair unchanged, not a single key.
     */
    fun deriveSessionKeys(
        lockId: String,
        appKeyPair: KeyPair,
        appSalt: ByteArray,
        deviceKey: ByteArray,
        deviceSalt: ByteArray,
    ): Pair<ByteArray, ByteArray>

    /**
     * Each default forwards its arguments unchanged; none adds storage of its own.
     */
    fun generateKeyPair(): KeyPair = generateEcKeyPair()
    fun deriveSaltAndKey(publicKey: ByteArray, salt: ByteArray): ByteArray = combineKeyAndSalt(publicKey, salt)
    fun deriveDecryptionKey(lockId: String, keyPair: KeyPair, salt: ByteArray, deviceKey: ByteArray, deviceSalt: ByteArray) =
        deriveSessionKeys(lockId, keyPair, salt, deviceKey, deviceSalt)
    fun saveDecryptionKey(lockId: String, encryptionKey: ByteArray, decryptionKey: ByteArray) =
        storeKeys(lockId, encryptionKey, decryptionKey)
    fun calculateSessionKey(lockId: String, salt: ByteArray): ByteArray = deriveHkdfKey(lockId, salt)
    fun saveSessionKey(lockId: String, sessionKey: ByteArray) = storeMobileSessionKey(lockId, sessionKey)
    /**
     * getAccessCode and loadSecureKey both read the same access-code counter.
     */
    fun getAccessCode(lockId: String): Long = getAccessCodeCounter(lockId)
    fun loadSecureKey(lockId: String): Long = getAccessCodeCounter(lockId)
    /**
     * clearAccessCode and removeAccessCode both call clearLockKeys.
     */
    fun clearAccessCode(lockId: String) = clearLockKeys(lockId)
    fun removeAccessCode(lockId: String) = clearLockKeys(lockId)
    /**
     * saveUniqueId writes the access-code counter, so both getters above read back the saved id.
     */
    fun saveUniqueId(lockId: String, uniqueId: Long) = setAccessCodeCounter(lockId, uniqueId)
    /**
     * markSynced records the sync only as the lock joining the given group.
     */
    fun markSynced(lockId: String, group: DeviceGroup) = addDeviceToGroup(lockId, group)
    fun add(device: DeviceSavedBundle) = addPairedDevice(device)
    fun devices(): List<DeviceSavedBundle> = getPairedDevices()
}
