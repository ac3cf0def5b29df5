/*
 * Frames key material as a single command and hands it to the secure peripheral as a
 * SendKeyAndSaltAction. sign() routes any KeyMaterial through the same path.
 */
package app.ble.lock

import ble.uuid.BleCharacteristic
import crypto.keys.KeyMaterial
import crypto.keys.SessionSignerSource
import app.ble.session.SecureBlePeripheral
import app.secure.store.SendKeyAndSaltAction

/**
 * The key, salt and nonce are concatenated in the order KeyAndSaltParser slices them. The length
 * byte is data.size truncated by toByte(), so a 161-byte payload is written as one wrapped byte.
 */
class KeyAndSaltSender(
    private val blePeripheral: SecureBlePeripheral,
    val indicationCharacteristic: BleCharacteristic,
    val writeCharacteristic: BleCharacteristic,
    commandBuilder: CommandBuilder
) : SessionSignerSource {
    // Frame: command byte 0x6c, payload length, then key + salt + signature
    suspend fun sendKeyAndSalt(keyMaterial: KeyAndSalt) = (keyMaterial.key + keyMaterial.getSalt() + keyMaterial.getNonce()).let { data ->
        blePeripheral.launchOperation(SendKeyAndSaltAction(this, byteArrayOf(0x6c, data.size.toByte()) + data))
    }

    /**
     * Rebuilding a KeyAndSalt puts the payload's nonce into the signature slot and drops any IV.
     */
    override suspend fun sign(payload: KeyMaterial) = sendKeyAndSalt(KeyAndSalt(payload.key, payload.salt, payload.nonce))
}
