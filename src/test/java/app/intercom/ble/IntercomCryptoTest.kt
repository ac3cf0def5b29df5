/*
 * Checks IntercomCrypto against an independent AES-GCM cipher playing the intercom: an unlock
 * request is decrypted on that side, and a status sealed on that side is opened by the code under
 * test. It also checks that a wrong challenge fails GCM authentication, and that a short key or a
 * body with no ciphertext is rejected.
 */
package app.intercom.ble

import android.app.Application
import bluetooth.DeviceIdEncoder
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IntercomCryptoTest {
    private val keyHex = "00112233445566778899aabbccddeeff"
    private val challenge = ByteArray(16) { (it + 1).toByte() }

    /** The intercom's side: AES-128-GCM under the device key, nonce = the challenge's first 8 bytes and 4 zeros. */
    private fun intercomCipher(mode: Int) = Cipher.getInstance("AES/GCM/NoPadding").apply {
        // The key bytes it*0x11 run 0x00, 0x11 … 0xFF, matching keyHex; the 12-byte nonce is the
        // challenge bytes 1..8 followed by four zeros.
        init(mode, SecretKeySpec(ByteArray(16) { (it * 0x11).toByte() }, "AES"), GCMParameterSpec(128, challenge.copyOf(8) + ByteArray(4)))
    }

    @Test
    fun unlockRequestIsTheDeviceIdThenTheSealedTenantAndAccessPoint() {
        // The key is passed with a 0X prefix and in upper case, and the device id is taken after
        // the Device: prefix, as the first 8 bytes show.
        val request = IntercomCrypto.buildUnlockRequest("0X" + keyHex.uppercase(), challenge, "t-1", "ap-9", "Device:1234")

        assertArrayEquals(DeviceIdEncoder.deviceIdToBytes("1234", false), request.copyOf(8))
        val json = JSONObject(String(intercomCipher(Cipher.DECRYPT_MODE).doFinal(request.copyOfRange(8, request.size))))
        assertEquals("t-1", json.getString("tenantId"))
        assertEquals("ap-9", json.getString("accessPointId"))
    }

    @Test
    fun statusOpensOnlyWithTheRequestsKeyAndChallenge() {
        val sealed = ByteArray(8) + intercomCipher(Cipher.ENCRYPT_MODE).doFinal("""{"status":"accepted"}""".toByteArray())

        assertEquals("accepted", IntercomCrypto.decryptUnlockStatus(keyHex, challenge, sealed).statusField)
        assertThrows(AEADBadTagException::class.java) { IntercomCrypto.decryptUnlockStatus(keyHex, challenge.reversedArray(), sealed) }
        assertThrows(IllegalStateException::class.java) { IntercomCrypto.decryptUnlockStatus("00112233", challenge, sealed) }
        assertThrows(IllegalStateException::class.java) { IntercomCrypto.decryptUnlockStatus(keyHex, challenge, ByteArray(8)) }
    }
}
