/*
 * Keeps per-lock cryptographic keys, counters and paired-device lists in a key-value store, and
 * uses them for AES-GCM messaging and for ECDH/HKDF key derivation with locks. Every storage key
 * is built from a lock id or group name plus userId, clientId and a KeyPurpose suffix, so entries
 * are separated per user and client. Keys come in through storeKeys and storeMobileSessionKey.
 * encryptForLock reads them back, advances a per-lock counter for the nonce and wraps the GCM
 * output in an envelope with a header, while decryptForLock expects nonce, tag and ciphertext
 * without that header. Session keys come from deriveSessionKeys, which runs ECDH between the app's
 * P-256 key pair and the lock's raw public point and expands the secret with HKDF.
 */
package app.lock.keys

import codec.decodeBase64
import codec.encodeBase64
import codec.hexToBytes
import codec.intsToBytes
import codec.longToBytes
import com.google.crypto.tink.subtle.Hkdf
import app.devicestore.DeviceSavedBundle
import groups.DeviceGroup
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import keyexchange.KeyPurpose
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import logging.Logger2
import security.SecurityStore
import storage.KeyValueStorage

/**
 * userId and clientId go into every storage key; they are not checked at construction, but
 * namespacedKey rejects blank values whenever a lock-scoped key is built.
 */
class LockKeyManager(
    override val userId: String,
    override val clientId: String,
    private val storage: KeyValueStorage,
) : SecurityStore {

    private fun storedEncryptionKey(lockId: String): ByteArray =
        getStoredKey(lockId, KeyPurpose.Encryption)

    private fun storedDecryptionKey(lockId: String): ByteArray =
        getStoredKey(lockId, KeyPurpose.Decryption)

    private fun storedMobileSessionKey(lockId: String): ByteArray =
        getStoredKey(lockId, KeyPurpose.MobileSessionEncryption)

    /**
     * Unlike namespacedKey, these two builders do not check for blank ids, and the group name sits
     * between clientId and the suffix; for example, user u, client c and group G give "ucG"
     * followed by the PairedDevices suffix.
     */
    private fun pairedDevicesKey(group: DeviceGroup): String =
        "$userId$clientId${group.name}${KeyPurpose.PairedDevices.suffix()}"

    private fun restorableDevicesKey(): String =
        "$userId$clientId${KeyPurpose.RestorableDevices.suffix()}"

    private fun namespacedKey(base: String, purpose: KeyPurpose): String {
        // Blank ids throw here, so callers that only test isEmpty still throw when an id is
        // whitespace-only.
        if (userId.isBlank() || clientId.isBlank()) {
            throw Exception("Not enough required info to store security data, userId: $userId, clientId: $clientId")
        }
        // The layout is lock id, then userId, clientId and suffix; for example, lock "A1", user
        // "u" and client "c" give "A1uc" followed by the suffix.
        return "$base$userId$clientId${purpose.suffix()}"
    }

    private fun nextCounter(lockId: String): Long {
        val key = namespacedKey(lockId, KeyPurpose.Counter)
        // The new value is saved before it is returned, so each call advances the stored counter
        // even if the caller later stops; a stored 4 returns and stores 5.
        val next = storage.getLong(key) + 1
        storage.putLong(key, next)
        return next
    }

    private fun getStoredKey(lockId: String, purpose: KeyPurpose): ByteArray {
        val namespacedKey = namespacedKey(lockId, purpose)
        // A missing entry becomes an empty string, and the error is only logged while decoding
        // still runs, so callers test the result with isEmpty.
        val keyString = storage.get(namespacedKey).orEmpty()
        if (keyString.isEmpty()) {
            Logger2.forest.error("getSecretKey no stored keyString found")
        }
        return decodeBase64(keyString)
    }

    // The first 12 bytes are the nonce, the rest is the encrypted payload
    private fun splitNonceAndCiphertext(message: ByteArray): Pair<ByteArray, ByteArray> {
        // Messages of 12 bytes or fewer give two empty arrays instead of throwing here; decrypt
        // then fails on them, and decryptForLock turns that failure into an empty result.
        if (message.size <= 12) {
            return ByteArray(0) to ByteArray(0)
        }
        return message.copyOfRange(0, 12) to message.copyOfRange(12, message.size)
    }

    // A header of 236 and the payload length precedes nonce, tag and ciphertext
    private fun packEnvelope(nonce: ByteArray, tag: ByteArray, ciphertext: ByteArray): ByteArray {
        val header = IntArray(2)
        header[0] = 236
        val payload = nonce + tag + ciphertext
        // The length counts nonce, tag and ciphertext together; for example, a 16-byte nonce
        // array, a 16-byte tag and a 20-byte ciphertext give 52.
        header[1] = payload.size
        return intsToBytes(*header) + payload
    }

    // The payload is the 16-byte tag followed by the ciphertext
    private fun decrypt(key: SecretKey, nonce: ByteArray, payload: ByteArray): ByteArray {
        // A payload shorter than 16 bytes makes copyOfRange throw, and the exception reaches the
        // catch in decryptForLock.
        val tag = payload.copyOfRange(0, 16)
        val ciphertext = payload.copyOfRange(16, payload.size)
        val spec = GCMParameterSpec(128, nonce)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, spec)
        // JCE GCM expects the tag after the ciphertext, so the two are swapped back before
        // doFinal, which throws AEADBadTagException if authentication fails.
        return cipher.doFinal(ciphertext + tag)
    }

    private fun encrypt(counter: Long, key: SecretKey, message: ByteArray): Triple<ByteArray, ByteArray, ByteArray> {
        // Nonce material is the counter bytes followed by 8 random bytes; GCM uses its first 12 bytes
        val counterBytes = longToBytes(counter)
        val randomBytes = ByteArray(8)
        SecureRandom().nextBytes(randomBytes)
        // Only the first 12 bytes of this concatenation reach GCM and the output buffer, but the
        // whole array is returned as the nonce and packed into the envelope.
        val nonce = counterBytes + randomBytes
        // 28 is 12 nonce bytes plus 16 tag bytes; a 20-byte message gives a 48-byte buffer with
        // the nonce at 0..11, the ciphertext at 12..31 and the tag at 32..47.
        val outputSize = message.size + 28
        val output = ByteArray(outputSize)
        System.arraycopy(nonce, 0, output, 0, 12)
        val spec = GCMParameterSpec(128, nonce, 0, 12)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, spec)
        // doFinal writes the ciphertext and then the tag from offset 12, after the nonce copied in
        // above, and the two slices are cut back out below.
        cipher.doFinal(message, 0, message.size, output, 12)
        val ciphertext = output.copyOfRange(12, message.size + 12)
        val tag = output.copyOfRange(message.size + 12, outputSize)
        return Triple(nonce, tag, ciphertext)
    }

    override fun storeKeys(lockId: String, encryptionKey: ByteArray, decryptionKey: ByteArray) {
        // Both keys are stored Base64-encoded under lock-scoped names; with blank ids the first
        // namespacedKey call throws before anything is written.
        storage.put(
            namespacedKey(lockId, KeyPurpose.Encryption),
            encodeBase64(encryptionKey)
        )
        storage.put(
            namespacedKey(lockId, KeyPurpose.Decryption),
            encodeBase64(decryptionKey)
        )
    }

    override fun storeMobileSessionKey(lockId: String, mobileSessionEncryptionKey: ByteArray) {
        // A stored session key is used by encryptForLock ahead of the encryption key for as long
        // as it stays in storage.
        storage.put(
            namespacedKey(lockId, KeyPurpose.MobileSessionEncryption),
            encodeBase64(mobileSessionEncryptionKey)
        )
    }

    override fun clearLockKeys(lockId: String) {
        val uniqueIdKey = namespacedKey(lockId, KeyPurpose.BleAccessCodeUniqueId)
        // The before and after log lines read the access-code counter, so its removal shows up in
        // the logs.
        Logger2.forest.verbose("before clear: $lockId -  $userId - $clientId - ${storage.getLong(uniqueIdKey)}")
        // Only the access-code counter and the two lock keys are removed; the mobile session key
        // and the KeyPurpose.Counter nonce counter stay in storage.
        storage.remove(uniqueIdKey)
        storage.remove(namespacedKey(lockId, KeyPurpose.Encryption))
        storage.remove(namespacedKey(lockId, KeyPurpose.Decryption))
        Logger2.forest.verbose("after clear: $lockId -  $userId - $clientId - ${storage.getLong(uniqueIdKey)}")
    }

    override fun encryptForLock(lockId: String, message: ByteArray): ByteArray {
        // Only empty ids are caught here; whitespace-only ids pass and then make nextCounter throw
        // from namespacedKey.
        if (userId.isEmpty() || clientId.isEmpty()) {
            Logger2.forest.debug("Wrong data to encrypt on lock: $lockId, userId: $userId clientId: $clientId")
            return ByteArray(0)
        }
        // The counter advances before the key lookup, so a call that returns empty because no key
        // is stored still uses up a counter value.
        val counter = nextCounter(lockId)
        // The mobile session key is preferred, and the lock's encryption key is the fallback when
        // it is absent.
        var encryptionKey = storedMobileSessionKey(lockId)
        if (encryptionKey.isEmpty()) {
            encryptionKey = storedEncryptionKey(lockId)
        }
        if (encryptionKey.isEmpty()) {
            Logger2.forest.debug("Empty secret key to encrypt for lock: $lockId, userId: $userId clientId: $clientId")
            return ByteArray(0)
        }
        val (nonce, tag, ciphertext) = encrypt(counter, toAesKey(encryptionKey), message)
        return packEnvelope(nonce, tag, ciphertext)
    }

    override fun decryptForLock(lockId: String, message: ByteArray): ByteArray {
        try {
            if (userId.isEmpty() || clientId.isEmpty()) {
                Logger2.forest.debug("Wrong data to decrypt on lock: $lockId, userId: $userId clientId: $clientId")
                return ByteArray(0)
            }
            val decryptionKey = storedDecryptionKey(lockId)
            if (decryptionKey.isEmpty()) {
                Logger2.forest.debug("Empty secret key to decrypt for lock: $lockId, userId: $userId $clientId: $clientId")
                return ByteArray(0)
            }
            val secretKey = toAesKey(decryptionKey)
            // Input is expected as 12 nonce bytes, 16 tag bytes and then the ciphertext, without
            // the 236/length header that encryptForLock adds.
            val (nonce, ciphertext) = splitNonceAndCiphertext(message)
            return decrypt(secretKey, nonce, ciphertext)
        } catch (ex: Exception) {
            return ByteArray(0)
        }
    }

    override fun getAccessCodeCounter(lockId: String): Long {
        // This entry is shared with clearLockKeys, so after a clear the counter reads as whatever
        // getLong returns for a missing entry.
        val uniqueIdKey = namespacedKey(lockId, KeyPurpose.BleAccessCodeUniqueId)
        return storage.getLong(uniqueIdKey)
    }

    override fun setAccessCodeCounter(lockId: String, counter: Long) {
        val uniqueIdKey = namespacedKey(lockId, KeyPurpose.BleAccessCodeUniqueId)
        storage.putLong(uniqueIdKey, counter)
    }

    override fun getPairedDevices(): List<DeviceSavedBundle> {
        // Reads the list under the restorable-devices key, the same entry storePairedDevices
        // writes; JSON that fails to parse gives an empty list.
        val value = storage.get(restorableDevicesKey())
        if (value.isNullOrEmpty()) {
            return emptyList()
        }
        return runCatching { Json.decodeFromString<List<DeviceSavedBundle>>(value) }.getOrNull() ?: emptyList()
    }

    fun storePairedDevices(devices: List<DeviceSavedBundle>) {
        storage.put(restorableDevicesKey(), Json.encodeToString(devices))
    }

    override fun addDeviceToGroup(id: String, group: DeviceGroup) {
        val key = pairedDevicesKey(group)
        val value = storage.get(key)
        // A missing or empty entry starts a new list with one element.
        if (value.isNullOrEmpty()) {
            storage.put(key, Json.encodeToString(listOf(id)))
            return
        }
        // JSON that fails to parse is replaced by a list holding only the new id, and there is no
        // duplicate check, so adding id x twice stores ["x","x"].
        val decoded = runCatching { Json.decodeFromString<List<String>>(value) }
            .getOrDefault(emptyList())
            .toMutableList()
        decoded.add(id)
        storage.put(key, Json.encodeToString(decoded))
    }

    override fun addPairedDevice(device: DeviceSavedBundle) {
        val existing = getPairedDevices().toMutableList()
        // Devices are matched by id only, and a later bundle with an existing id is ignored rather
        // than merged; if the stored list fails to parse, it is overwritten with just this device.
        if (existing.any { it.id == device.id }) {
            return
        }
        existing.add(device)
        storePairedDevices(existing)
    }

    override fun getDevicesForGroup(group: DeviceGroup): List<String> {
        val value = storage.get(pairedDevicesKey(group))
        if (value.isNullOrEmpty()) {
            return emptyList()
        }
        return runCatching { Json.decodeFromString<List<String>>(value) }.getOrNull() ?: emptyList()
    }

    override fun generateEcKeyPair(): KeyPair {
        val generator = KeyPairGenerator.getInstance("EC")
        // secp256r1 is NIST P-256, whose uncompressed public points are 65 bytes, the size
        // encodedKeyHeader strips.
        generator.initialize(ECGenParameterSpec("secp256r1"))
        return generator.generateKeyPair()
    }

    override fun deriveHkdfKey(lockId: String, hkdfSaltyBytes: ByteArray): ByteArray {
        // The stored encryption key, not the mobile session key, is the HKDF input keying material
        // here.
        val encryptionKey = storedEncryptionKey(lockId)
        if (encryptionKey.isEmpty()) {
            Logger2.forest.debug("Empty secret key to encrypt for lock: $lockId, userId: $userId clientId: $clientId")
            return ByteArray(0)
        }
        // The lock id is hex-decoded into the HKDF info, so it must be a hex string; the output is
        // 32 bytes.
        return Hkdf.computeHkdf("HMACSHA256", encryptionKey, hkdfSaltyBytes, hexToBytes(lockId), 32)
    }

    /**
     * This is plain concatenation with no length prefix; a 65-byte key and a 16-byte salt give 81
     * bytes.
     */
    override fun combineKeyAndSalt(appPublicKeyBytes: ByteArray, appSaltBytes: ByteArray): ByteArray =
        appPublicKeyBytes + appSaltBytes

    override fun deriveSessionKeys(
        lockId: String,
        appKeyPair: KeyPair,
        appSalt: ByteArray,
        deviceKey: ByteArray,
        deviceSalt: ByteArray,
    ): Pair<ByteArray, ByteArray> {
        val privateKey = appKeyPair.private
        val publicKey = appKeyPair.public
        // The lock's key arrives as a bare EC point, so the header of the app's own X.509 encoding
        // is put in front of it to rebuild a decodable key; for P-256 that is 26 header bytes plus
        // 65 point bytes, 91 in total.
        val sharedSecret = computeSharedSecretWithHeader(privateKey, publicKey.encodedKeyHeader(), deviceKey)
        // Both keys use the same secret and lock-id info and differ only by salt: the first uses
        // appSalt and the second uses deviceSalt.
        return deriveLockKey(lockId, appSalt, sharedSecret) to deriveLockKey(lockId, deviceSalt, sharedSecret)
    }

    /**
     * Runs HKDF with HMAC-SHA256 over the ECDH secret, with the hex-decoded lock id as info, and
     * returns 32 bytes.
     */
    fun deriveLockKey(lockId: String, salt: ByteArray, sharedSecret: ByteArray): ByteArray =
        Hkdf.computeHkdf("HMACSHA256", sharedSecret, salt, hexToBytes(lockId), 32)

    fun computeSharedSecret(appPrivateKey: PrivateKey, devicePublicKey: PublicKey): ByteArray {
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(appPrivateKey)
        // For two-party ECDH a single doPhase with lastPhase true is enough; generateSecret
        // returns the raw shared x-coordinate, which is 32 bytes for P-256.
        agreement.doPhase(devicePublicKey, true)
        return agreement.generateSecret()
    }

    fun computeSharedSecretFromEncoded(appPrivateKey: PrivateKey, deviceKey: ByteArray): ByteArray =
        computeSharedSecret(appPrivateKey, decodePublicKey(deviceKey))

    /**
     * The header must come from a key on the same curve as the point, because the concatenation
     * has to form a valid X.509 encoding.
     */
    fun computeSharedSecretWithHeader(
        appPrivateKey: PrivateKey,
        keyHeader: ByteArray,
        ecdhPublicKey: ByteArray,
    ): ByteArray =
        computeSharedSecretFromEncoded(appPrivateKey, keyHeader + ecdhPublicKey)

    // Drops the trailing 65-byte EC point, leaving the encoding header
    fun PublicKey.encodedKeyHeader(): ByteArray {
        val encodedKey = encoded
        // Encodings of 65 bytes or fewer are returned unchanged rather than trimmed.
        if (encodedKey.size > 65) {
            return encodedKey.copyOfRange(0, encodedKey.size - 65)
        }
        return encodedKey
    }

    /**
     * Throws InvalidKeySpecException when the bytes are not a valid X.509 EC public key encoding.
     */
    fun decodePublicKey(key: ByteArray): PublicKey =
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(key))

    /**
     * SecretKeySpec rejects an empty array; any other length is accepted here and only fails when
     * a cipher is initialised, since AES takes 16, 24 or 32 bytes.
     */
    fun toAesKey(key: ByteArray): SecretKey =
        SecretKeySpec(key, "AES")

    companion object
}
