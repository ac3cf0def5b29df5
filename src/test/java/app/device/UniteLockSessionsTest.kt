package app.device

import android.app.Application
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.accesscode2.RemoteClientAccessCode
import app.device.session.DeviceSession
import app.lock.keys.LockKeyManager
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import encoding.EncodeResult
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.MapStorage
import java.lang.reflect.Proxy
import testing.unused

/**
 * The Unite lock's sessions (DeviceSession's ledger and latch controllers): each checks the stored
 * access code against the cloud's list first (a code the cloud no longer lists is cleared), then
 * runs its command over the lock's channel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UniteLockSessionsTest {

    private val written = object : EncodeResult {}
    private val calls = mutableListOf<List<Any?>>()

    /** The lock's channel: it records each command and answers as a lock does. */
    private val channel = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(app.ble.lock.LockSession::class.java)) { _, method, args ->
        val name = method.name.substringBefore('-') // a function that returns a Result has its name mangled
        calls += listOf(name) + args.dropLast(1).map { if (it is ByteArray) it.toList() else it }
        when (name) {
            "uploadRfidCard" -> flowOf(Result.success(written), Result.failure<EncodeResult>(IllegalStateException("card removed")))
            "getLatchState" -> "latched" // a suspending function hands a Result's value over unboxed
            else -> throw UnsupportedOperationException(method.name)
        }
    } as app.ble.BleChannel

    /** The cloud lists no access code for this client. */
    private val cloud = object : AccessCodeRepository by unused(AccessCodeRepository::class.java) {
        override suspend fun getBleAccessCodeListByClientId(clientId: String): Result<List<RemoteClientAccessCode>> =
            Result.success(emptyList<RemoteClientAccessCode>()).also { calls += listOf("codes of $clientId") }
    }
    private val keys = LockKeyManager("user", "client", MapStorage()).apply { setAccessCodeCounter("lock-1", 7L) }

    /** The latch session is internal to the kit: it is built as the lock factory builds it. */
    private fun latch(verifier: AccessVerifier) = Class.forName("app.device.ble.DeviceAccessFlow").constructors.single()
        .newInstance(keys, verifier, cloud, "lock-1", { channel }, { channel }) as device.DeviceAccessApi

    private fun lock(): DeviceSession {
        val verifier = unused(AccessVerifier::class.java)
        return DeviceSession(
            "lock-1", DeviceType.LOCK, null, null, null, null, null, null, null, null, null, null, null,
            latch(verifier), null, null, cloud, keys, null, null,
            BleDeviceAccessSession(keys, verifier, cloud, "lock-1", { channel }, { channel }), null, null, null, null,
        )
    }

    @Test
    fun anAccessCardGoesToTheLockAfterTheStoredCodeIsChecked() = runBlocking {
        val answers = lock().encodeAccessCard("card-1", byteArrayOf(1, 2), 2, "signature").toList()

        assertEquals(listOf(listOf("codes of client"), listOf("uploadRfidCard", "card-1", listOf<Byte>(1, 2), 2, "signature")), calls)
        assertEquals(0L, keys.getAccessCodeCounter("lock-1"))
        assertSame(written, answers[0].getOrThrow())
        // The lock's failed answer comes out as the kit's error.
        assertTrue(answers[1].exceptionOrNull() is DKErrorV2)
    }

    @Test
    fun theLatchCommandFollowsTheAccessCheck() = runBlocking {
        assertEquals("latched", lock().enableLatch().getOrThrow())
        assertEquals(listOf(listOf("codes of client"), listOf("getLatchState")), calls)
    }
}
