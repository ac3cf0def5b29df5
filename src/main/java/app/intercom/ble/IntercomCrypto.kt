/*
 * Builds the encrypted unlock request for the intercom and decrypts its status reply, both with
 * AES-128-GCM under a device key given as 32 hex digits. Both directions derive a 12-byte nonce
 * from the first 8 bytes of a challenge, so the caller must pass the challenge that belongs to
 * each message. Each message carries an 8-byte prefix ahead of the ciphertext: the request
 * prepends one decoded from the device id, and the reply's prefix is skipped unread. Bad keys, bad
 * ids and short inputs throw rather than return null.
 */
package app.intercom.ble

import bluetooth.DeviceIdEncoder
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import rensatro.unlock.IntercomUnlockResult

object IntercomCrypto {

    // --- Nonce Construction ---------------------------------------------------------------------------------------

    private fun buildNonce(challenge16: ByteArray): ByteArray {
        // Challenge bytes past the first 8 are ignored, and a shorter challenge throws
        // IllegalArgumentException.
        require(challenge16.size >= CHALLENGE_NONCE_BYTES) { "Challenge must be at least $CHALLENGE_NONCE_BYTES bytes" }
        return ByteArray(NONCE_SIZE).apply {
            challenge16.copyInto(this, 0, 0, CHALLENGE_NONCE_BYTES)
            // Nonce layout is bytes 0–7 from the challenge and bytes 8–11 zero. For example, a
            // challenge of 01 to 10 (hex) gives 01 02 03 04 05 06 07 08 00 00 00 00.
            fill(0, CHALLENGE_NONCE_BYTES, NONCE_SIZE)
        }
    }

    // --- Payload Decryption ---------------------------------------------------------------------------------------

    private fun decryptAesGcm(key: ByteArray, nonce: ByteArray, encrypted: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_BITS, nonce)
        val keySpec = SecretKeySpec(key, "AES")
        cipher.init(Cipher.DECRYPT_MODE, keySpec, spec)
        // The input must end with the 16-byte GCM tag. If the tag does not verify under this key
        // and nonce, doFinal throws AEADBadTagException and no plaintext is returned.
        return cipher.doFinal(encrypted)
    }

    private fun decryptPayload(key16: ByteArray, challenge16: ByteArray, data: ByteArray): ByteArray {
        require(key16.size == AES128_KEY_BYTES) { "Device key must be ${AES128_KEY_BYTES} bytes (AES-128)" }
        // Only 16-byte keys reach the cipher; parseHexKey already yields exactly 16 bytes for the
        // callers here.
        return decryptAesGcm(key16, buildNonce(challenge16), data)
    }

    // --- Device Id Parsing ----------------------------------------------------------------------------------------------------

    private fun decodeDeviceIdPrefix(deviceId: String): ByteArray? =
        DeviceIdEncoder.deviceIdToBytes(deviceId, truncate = false)

    private const val NONCE_SIZE = 12
    private const val CHALLENGE_NONCE_BYTES = 8
    private const val GCM_TAG_BITS = 128

    // --- Payload Encryption ---------------------------------------------------------------------------------------------------

    private fun encryptAesGcm(key: ByteArray, nonce: ByteArray, plaintext: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_BITS, nonce))
        // Output is the ciphertext followed by the 16-byte tag, so a 50-byte payload yields 66
        // bytes.
        return cipher.doFinal(plaintext)
    }

    private fun encryptRequest(key16: ByteArray, challenge16: ByteArray, tenantId: String, accessPointId: String): ByteArray {
        require(key16.size == AES128_KEY_BYTES) { "Device key must be ${AES128_KEY_BYTES} bytes (AES-128)" }
        // The plaintext is a compact UTF-8 JSON object with exactly the two keys tenantId and
        // accessPointId.
        val payload = JSONObject().put("tenantId", tenantId).put("accessPointId", accessPointId).toString().toByteArray(StandardCharsets.UTF_8)
        return encryptAesGcm(key16, buildNonce(challenge16), payload)
    }

    private const val AES128_KEY_BYTES = 16

    // --- Hex Key Parsing ----------------------------------------------------------------------------------------------

    private fun parseHexKey(hex: String): ByteArray? {
        // Accepts an optional 0x or 0X prefix and whitespace anywhere, so "0x 0011 2233 ..."
        // normalises to bare hex digits before the length check.
        val normalized = hex.trim().removePrefix("0x").removePrefix("0X").filterNot { it.isWhitespace() }
        // Only exactly 32 hex digits (16 bytes) pass; any other length returns null.
        if (normalized.length != AES128_KEY_HEX_LENGTH || normalized.length % 2 != 0) return null
        val bytes = ByteArray(normalized.length / 2)
        var i = 0
        while (i < normalized.length) {
            val byteValue = normalized.substring(i, i + 2).toIntOrNull(16) ?: return null
            // toByte wraps values above 127, so "ff" is stored as -1. Any pair that does not parse
            // as hex aborts the whole parse with null.
            bytes[i / 2] = byteValue.toByte()
            i += 2
        }
        return if (bytes.size == AES128_KEY_BYTES) bytes else null
    }

    private const val AES128_KEY_HEX_LENGTH = 32

    // --- Status Extraction --------------------------------------------------------------------------------------------

    private fun parseStatus(json: String): String? = runCatching {
        // Returns null when the text is not JSON, lacks a status key, or the lookup throws.
        JSONObject(json).takeIf { it.has("status") }?.getString("status")
    }.getOrNull()

    private fun stripPrefix(value: ByteArray): ByteArray? {
        // At least one byte must follow the 8-byte prefix. A 30-byte value yields its bytes 8–29,
        // which is 22 bytes of ciphertext and tag.
        if (value.size <= PREFIX_LENGTH) return null
        return value.copyOfRange(PREFIX_LENGTH, value.size)
    }

    private const val PREFIX_LENGTH = 8

    // --- Unlock Request Builder ---------------------------------------------------------------------------------------------------

    fun buildUnlockRequest(
        intercomBleDeviceKeyHex: String,
        challenge: ByteArray,
        tenantId: String,
        accessPointId: String,
        gqlDeviceId: String
    ): ByteArray {
        val deviceKey = parseHexKey(intercomBleDeviceKeyHex)
            ?: error("Invalid intercomBleDeviceKey hex")
        val idPrefix = decodeDeviceIdPrefix(gqlDeviceId)
            ?: error("Invalid gqlDeviceId for device id prefix")
        // The prefix is sent verbatim in front of the ciphertext, so its length is fixed at 8.
        require(idPrefix.size == PREFIX_LENGTH) { "Device id prefix must be $PREFIX_LENGTH bytes" }
        // Result length is 8 + JSON length + 16, made up of the prefix, the ciphertext and the
        // tag.
        return idPrefix + encryptRequest(deviceKey, challenge, tenantId, accessPointId)
    }

    // --- Status Decryption --------------------------------------------------------------------------------------------------------

    fun decryptUnlockStatus(
        intercomBleDeviceKeyHex: String,
        challengeForDecrypt: ByteArray,
        statusValue: ByteArray
    ): IntercomUnlockResult {
        val deviceKey = parseHexKey(intercomBleDeviceKeyHex)
            ?: error("Invalid intercomBleDeviceKey hex")
        val encryptedPayload = stripPrefix(statusValue)
            ?: error("Status value too short")
        // A failed tag check or bad challenge throws here, so the status text is only parsed after
        // a successful decrypt.
        val statusJson = String(decryptPayload(deviceKey, challengeForDecrypt, encryptedPayload), StandardCharsets.UTF_8)
        // The full decrypted text is kept next to the parsed status so the JSON can be checked
        // again later.
        return IntercomUnlockResult(statusJson, parseStatus(statusJson))
    }


}
