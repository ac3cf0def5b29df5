/*
 * Keeps one tenant's BLE credentials (an intercom key hex, a rensatro blob and a rensatro kmd) in
 * shared preferences as a single Base64 string, encrypted with an AES-GCM key held in the Android
 * Keystore. A save turns the fields into JSON, encrypts it with a fresh IV and stores the IV
 * followed by the ciphertext. A read reverses these steps and returns a field only when the stored
 * tenant matches the one asked for. Every save, clear and read runs under one mutex on the IO
 * dispatcher. Failures are logged and reported, not thrown, and there is only one payload slot, so
 * each save replaces whatever was stored for any tenant.
 */
package com.elnorel.elnorel.core.ble.credential

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import analytics.events.ErrorUtils
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging3.AppLogger
import org.json.JSONObject

class BleCredentialStore(private val sharedPreferencesUtil: SharedPreferencesUtil) {

    /**
     * Serializes saves, clears and reads so that a read never decodes a payload while another call
     * is writing it.
     */
    private val mutex = Mutex()

    // Created on first use; null when the Keystore key cannot be loaded or generated.
    private val keyLazy: Lazy<SecretKey?> = lazy { createKeySafely() }

    /**
     * Catches any Throwable so a Keystore failure turns the store into a no-op instead of
     * crashing; because the lazy caches the returned null, loading is not retried for the life of
     * this instance.
     */
    private fun createKeySafely(): SecretKey? = try {
        loadOrCreateKey()
    } catch (t: Throwable) {
        AppLogger.getInstance().logErrorMessage(TAG, "Failed to create BLE credential Keystore key", t)
        ErrorUtils.reportError(t, TAG)
        null
    }

    private val key: SecretKey?
        get() = keyLazy.value

    /**
     * Each public reader decrypts the whole payload again, so fetching all three fields costs
     * three decryptions.
     */
    suspend fun readIntercomKeyForTenant(tenantId: String): String? {
        return readSnapshotForTenant(tenantId)?.intercomBleDeviceKeyHex
    }

    suspend fun readRensatroEncryptedCredentialBlobForTenant(tenantId: String): String? {
        return readSnapshotForTenant(tenantId)?.rensatroEncryptedCredentialBlob
    }

    suspend fun readRensatroKmdForTenant(tenantId: String): String? {
        return readSnapshotForTenant(tenantId)?.rensatroKmd
    }

    /**
     * Null or blank fields are left out of the JSON; when the key is unavailable the call returns
     * without writing, so the previous payload stays in place.
     */
    suspend fun saveForTenant(
        tenantId: String,
        intercomHex: String?,
        rensatroEncryptedCredentialBlob: String?,
        rensatroKmd: String?
    ) {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val secret = key ?: return@withContext
                try {
                    val plaintext = serializeCredentials(tenantId, intercomHex, rensatroEncryptedCredentialBlob, rensatroKmd)
                    val encrypted = encrypt(secret, plaintext)
                    // Written with NO_WRAP, the same flag that readSnapshotForTenant uses to
                    // decode it.
                    sharedPreferencesUtil.setString(
                        SharedPreferencesUtil.Key.BLE_ENCRYPTED_CREDENTIAL_PAYLOAD,
                        Base64.encodeToString(encrypted, Base64.NO_WRAP)
                    )
                } catch (t: Throwable) {
                    AppLogger.getInstance().logErrorMessage(TAG, "saveForTenant failed", t)
                    ErrorUtils.reportError(t, TAG)
                }
            }
        }
    }

    suspend fun clear() {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                try {
                    sharedPreferencesUtil.remove(SharedPreferencesUtil.Key.BLE_ENCRYPTED_CREDENTIAL_PAYLOAD)
                } catch (t: Throwable) {
                    AppLogger.getInstance().logWarningMessage(TAG, "clear failed: ${t.message}")
                    ErrorUtils.reportError(t, TAG)
                }
            }
        }
    }

    /**
     * Returns null when there is no key, no stored payload or no tenantId in the JSON, when the
     * tenant differs, or when decoding or decryption fails, for example on a GCM tag mismatch
     * after the payload or the key has changed.
     */
    private suspend fun readSnapshotForTenant(tenantId: String): BleCredentialSnapshot? {
        return mutex.withLock {
            withContext(Dispatchers.IO) {
                val secret = key ?: return@withContext null
                val payload = sharedPreferencesUtil.getString(
                    SharedPreferencesUtil.Key.BLE_ENCRYPTED_CREDENTIAL_PAYLOAD
                ) ?: return@withContext null
                try {
                    val raw = Base64.decode(payload, Base64.NO_WRAP)
                    val plaintext = decrypt(secret, raw)
                    val snapshot = parseSnapshot(plaintext) ?: return@withContext null
                    // The stored tenant must match exactly, so a caller never receives credentials
                    // that were saved for a different tenant.
                    if (snapshot.tenantId != tenantId) return@withContext null
                    snapshot
                } catch (t: Throwable) {
                    AppLogger.getInstance().logWarningMessage(TAG, "readSnapshotForTenant failed: ${t.message}")
                    ErrorUtils.reportError(t, TAG)
                    null
                }
            }
        }
    }

    /**
     * Reuses the secret key already stored under the alias; otherwise it generates a 256-bit
     * AES-GCM key. Because randomized encryption is required, the Keystore rejects caller-supplied
     * IVs on encrypt and picks its own.
     */
    private fun loadOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).apply {
            setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            setKeySize(256)
            setRandomizedEncryptionRequired(true)
        }.build()
        generator.init(spec)
        return generator.generateKey()
    }

    private fun encrypt(secretKey: SecretKey, plaintext: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        // The IV is read after init because the Keystore generates it there.
        val iv = cipher.iv
        require(iv.size == GCM_IV_SIZE_BYTES) { "Unexpected GCM IV length: ${iv.size}" }
        val ciphertext = cipher.doFinal(plaintext)
        // The layout is a 12-byte IV followed by the ciphertext with the 16-byte GCM tag appended;
        // for example, 50 bytes of JSON become 12 + 50 + 16 = 78 bytes.
        return iv + ciphertext
    }

    private fun decrypt(secretKey: SecretKey, payload: ByteArray): ByteArray {
        // A payload of 12 bytes or fewer holds no ciphertext at all; anything longer but corrupted
        // fails later, in doFinal, at the tag check.
        if (payload.size <= GCM_IV_SIZE_BYTES) throw GeneralSecurityException("Payload too short")
        val iv = payload.copyOfRange(0, GCM_IV_SIZE_BYTES)
        val ciphertext = payload.copyOfRange(GCM_IV_SIZE_BYTES, payload.size)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv))
        return cipher.doFinal(ciphertext)
    }

    private fun serializeCredentials(
        tenantId: String,
        intercomHex: String?,
        rensatroBlob: String?,
        rensatroKmd: String?
    ): ByteArray {
        val json = JSONObject().apply {
            put("tenantId", tenantId)
            // Values are trimmed and left out if empty, which matches parseSnapshot's mapping of a
            // missing key to null; a kmd of "  " therefore reads back as null.
            intercomHex?.trim()?.takeIf { it.isNotEmpty() }?.let { put(KEY_INTERCOM, it) }
            rensatroBlob?.trim()?.takeIf { it.isNotEmpty() }?.let { put(KEY_RENSATRO_BLOB, it) }
            rensatroKmd?.trim()?.takeIf { it.isNotEmpty() }?.let { put(KEY_RENSATRO_KMD, it) }
        }
        return json.toString().toByteArray(Charsets.UTF_8)
    }

    private fun parseSnapshot(plaintext: ByteArray): BleCredentialSnapshot? {
        val json = JSONObject(String(plaintext, Charsets.UTF_8))
        // A missing tenantId gives the empty default, and the snapshot is then rejected as
        // unusable.
        val tenantId = json.optString("tenantId", "")
        if (tenantId.isEmpty()) return null
        return BleCredentialSnapshot(
            tenantId = tenantId,
            intercomBleDeviceKeyHex = json.optString(KEY_INTERCOM, "").ifEmpty { null },
            rensatroEncryptedCredentialBlob = json.optString(KEY_RENSATRO_BLOB, "").ifEmpty { null },
            rensatroKmd = json.optString(KEY_RENSATRO_KMD, "").ifEmpty { null }
        )
    }

    private data class BleCredentialSnapshot(
        val tenantId: String,
        val intercomBleDeviceKeyHex: String?,
        val rensatroEncryptedCredentialBlob: String?,
        val rensatroKmd: String?
    )

    companion object {
        private const val TAG = "BleCredentialStore"
        private const val KEY_ALIAS = "bmx_ble_credentials_aes_gcm"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * The 12-byte IV and the 128-bit tag must match what encrypt produces, because decrypt
         * splits the payload by these sizes.
         */
        private const val GCM_IV_SIZE_BYTES = 12
        private const val GCM_TAG_LENGTH_BITS = 128
        private const val KEY_INTERCOM = "intercom"
        private const val KEY_RENSATRO_BLOB = "rensatroBlob"
        private const val KEY_RENSATRO_KMD = "rensatroKmd"
    }
}
