package app.welviren

import android.app.Application
import app.ble.lock.CloudCertSender
import app.ble.lock.CommandBuilder
import app.ble.session.SecureBlePeripheral
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import codec.longToBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import partnercertstep.WelviRenReceived
import partnercertstep.WelviRenStarted
import partnercertstep.WelviRenVerified
import testing.FakeLock
import testing.MapStorage
import java.util.UUID

/**
 * The partner certificate step of pairing: the cloud's certificate for the lock goes to the lock
 * in 241-byte chunks (each with the total size and the bytes still to come), the last one answered
 * by the lock; a cloud failure sends nothing to the lock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelviRenSourceTest {

    /** The lock's side: keeps the plain writes and the indicated command, answers with result 0. */
    private class Lock : FakeLock("lock-1", { byteArrayOf(3, 1, 0) }) {
        val frames get() = writes + commands
    }

    private val cert = ByteArray(500) { (it * 7).toByte() }

    private fun steps(lock: Lock, cloudCert: Result<String>) = runBlocking {
        val keys = LockKeyManager("user", "client", MapStorage())
        val builder = CommandBuilder(MessageCipher(keys))
        val clock = object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L }
        val characteristic = BleCharacteristic("c", UUID.randomUUID(), UUID.randomUUID())
        val peripheral = SecureBlePeripheral(lock, Dispatchers.IO, characteristic, characteristic, MessageCipher(keys), keys, clock, builder, builder)
        val cloud = object : crypto.keys.WelviRenSource {
            override suspend fun getWelviRenForDevice(deviceId: String) = cloudCert
        }
        WelviRenSource(cloud).fetchCert("lock-1", CloudCertSender(peripheral, characteristic, characteristic, builder)).toList()
    }

    @Test
    fun theCloudsCertificateReachesTheLockInChunksAndACloudFailureSendsNothing() {
        val lock = Lock()
        val hex = cert.joinToString("") { "%02x".format(it) }

        val steps = steps(lock, Result.success(hex))

        assertEquals(listOf(WelviRenStarted, WelviRenReceived, WelviRenVerified), steps.map { it.getOrThrow() })
        assertEquals(3, lock.frames.size)
        assertTrue(lock.frames.all { it[0] == 107.toByte() })
        // Each frame: code, length, the certificate's size, the bytes still to come, the chunk.
        assertEquals(listOf(259L, 18L, 0L).map { longToBytes(it).toList() }, lock.frames.map { it.copyOfRange(6, 10).toList() })
        assertArrayEquals(longToBytes(500L), lock.frames[0].copyOfRange(2, 6))
        assertArrayEquals(cert, lock.frames.map { it.copyOfRange(10, it.size) }.reduce { a, b -> a + b })

        val failed = Lock()
        val failedSteps = steps(failed, Result.failure(IllegalStateException("no partner certificate")))
        assertEquals(WelviRenStarted, failedSteps.first().getOrThrow())
        assertTrue(failedSteps.last().isFailure)
        assertTrue(failed.frames.isEmpty())
    }
}
