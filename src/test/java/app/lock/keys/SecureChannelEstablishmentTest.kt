package app.lock.keys

import android.app.Application
import app.crypto.MessageCipher
import app.ble.lock.KeyAndSalt
import channelstate.CalculatingDecryptionKey
import channelstate.ChannelEstablished
import channelstate.ExchangingKeyAndSalt
import channelstate.SigningSalt
import channelstate.VerifyingSignature
import com.google.crypto.tink.subtle.Hkdf
import crypto.keys.KeyMaterial
import crypto.keys.SessionSignerSource
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import signing.DkDataDocumentSigner
import testing.MapStorage
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.KeyAgreement

/**
 * Opening a secure channel with a lock: the app's EC key and salt, signed by the cloud, go to the
 * lock, which answers with its own; both sides then hold the same ECDH-derived session keys. A
 * lock signature that the cloud rejects stores no keys.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecureChannelEstablishmentTest {

    private val lockId = "a1b2c3"

    /** The cloud: signs the app's key and salt, and accepts the lock's signature when [accepts]. */
    private fun cloud(accepts: Boolean) = object : DkDataDocumentSigner {
        var verified: List<String>? = null
        override suspend fun sign(document: String, deviceId: String) =
            Result.success(Base64.getEncoder().encodeToString(ByteArray(64) { 1 }))
        override suspend fun verify(signature: String, document: String, deviceId: String) =
            if (accepts) Result.success(Unit).also { verified = listOf(signature, document) } else Result.failure(SecurityException("not signed by the lock"))
    }

    /** The lock: its own EC key pair and salt; keeps the app's key material that it receives. */
    private class Lock : SessionSignerSource {
        val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val salt = ByteArray(32) { (it + 5).toByte() }
        var received: KeyMaterial? = null
        override suspend fun sign(payload: KeyMaterial): Result<KeyMaterial> {
            received = payload
            val encoded = keyPair.public.encoded
            return Result.success(KeyAndSalt(encoded.copyOfRange(encoded.size - 65, encoded.size), salt, ByteArray(64) { 2 }))
        }
    }

    @Test
    fun bothSidesDeriveTheSameSessionKeyAndARejectedLockSignatureStoresNone() = runBlocking {
        val appKeys = LockKeyManager("user", "client", MapStorage())
        val lock = Lock()

        val cloud = cloud(accepts = true)
        val steps = SecureChannelEstablishment(appKeys, cloud).establishChannel(lockId, lock).toList()

        assertEquals(listOf(SigningSalt, ExchangingKeyAndSalt, VerifyingSignature, CalculatingDecryptionKey, ChannelEstablished),
            steps.map { it.getOrThrow() })
        // The lock's side: ECDH with the app's EC point, HKDF over the app's salt.
        val appPoint = lock.received!!.key
        // The cloud checked the lock's signature over the lock's own key and salt.
        val lockPoint = lock.keyPair.public.encoded.let { it.copyOfRange(it.size - 65, it.size) }
        assertEquals(listOf(ByteArray(64) { 2 }, lockPoint + lock.salt).map { Base64.getEncoder().encodeToString(it) }, cloud.verified)
        val header = lock.keyPair.public.encoded.let { it.copyOfRange(0, it.size - 65) }
        val appPublic = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(header + appPoint))
        val shared = KeyAgreement.getInstance("ECDH").apply { init(lock.keyPair.private); doPhase(appPublic, true) }.generateSecret()
        val sessionKey = Hkdf.computeHkdf("HMACSHA256", shared, lock.received!!.salt, byteArrayOf(0xa1.toByte(), 0xb2.toByte(), 0xc3.toByte()), 32)
        val lockKeys = LockKeyManager("user", "client", MapStorage()).apply { storeKeys(lockId, sessionKey, sessionKey) }
        val message = byteArrayOf(9, 8, 7)
        assertArrayEquals(message, MessageCipher(lockKeys).decrypt(lockId, MessageCipher(appKeys).encrypt(lockId, message)))

        val rejectedKeys = LockKeyManager("user", "client", MapStorage())
        val rejected = SecureChannelEstablishment(rejectedKeys, cloud(accepts = false)).establishChannel(lockId, Lock()).toList()
        assertTrue(rejected.last().isFailure)
        assertEquals(VerifyingSignature, rejected[rejected.size - 2].getOrThrow())
        assertTrue(rejectedKeys.encryptForLock(lockId, message).isEmpty())
    }
}
