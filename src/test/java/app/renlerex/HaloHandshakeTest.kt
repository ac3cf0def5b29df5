/*
 * Runs HaloHandshake.pair against a fake LockDevice and one fake cloud object that serves as both
 * authenticator and certificate verifier. It checks the states emitted and the order of calls. The
 * shared calls list records each lock call and the cloud's certificate check. On success the
 * certificate is read and verified, and the cloud answers the lock's challenge for the lock to
 * check. The lock then solves the cloud's challenge and is marked authenticated before
 * disconnecting. When connect fails, only Connecting and Disconnecting succeed, the last result
 * carries the connect error, and disconnect is still called.
 */
package app.renlerex

import android.app.Application
import app.device.LockDevice
import app.handshake.HandshakeState
import app.notification.AdvertisingData
import authentication.DeviceMutualAuthenticator
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import devicecert.DeviceCertificate
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import mutualauth.DeviceCertVerificator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A Halo lock's pairing: connect, its certificate, the two challenges, authenticated, disconnect. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HaloHandshakeTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty calls list.
     */
    private val calls = mutableListOf<String>()
    /**
     * This is a var so the failure test can make connect fail before pairing starts.
     */
    private var connectResult = Result.success(Unit)

    private val lock = object : LockDevice {
        override val id = "halo-1"
        override val type = DeviceType.LOCK
        override val bleAdvertisedDataFlow = emptyFlow<AdvertisingData>()
        override val bleAdvertisedData: AdvertisingData? = null
        // The call is recorded by also, after the result is taken, so "connect" is logged even
        // when the result is a failure.
        override suspend fun connect() = connectResult.also { calls += "connect" }
        override suspend fun disconnect() = Result.success(Unit).also { calls += "disconnect" }
        override suspend fun readCert() = Result.success("halo-cert").also { calls += "cert" }
        override suspend fun getRandomChallenge() = Result.success("lock-challenge").also { calls += "challenge" }
        override suspend fun verifyChallengeAnswer(answer: String?) = Result.success(Unit).also { calls += "check $answer" }
        override suspend fun solveChallenge(challenge: String?) = Result.success(Unit).also { calls += "solve $challenge" }
        override suspend fun setAsAuthenticated() = Result.success(Unit).also { calls += "authenticated" }
        override suspend fun readSystemInfo(): Result<Any?> = TODO()
        override suspend fun readSystemSetting(): Result<Any?> = TODO()
        override suspend fun readSystemState(): Result<Any?> = TODO()
        override fun isReady() = true
    }

    /**
     * The same object is passed as both constructor arguments to HaloHandshake.
     */
    private val cloud = object : DeviceMutualAuthenticator<String>, DeviceCertVerificator {
        override suspend fun performDeviceChallenge(deviceId: String, challenge: String) = Result.success("cloud-answer")
        override suspend fun getRandomChallenge(deviceId: String) = Result.success("cloud-challenge")
        override suspend fun verifyRandomChallengeAnswer(deviceId: String, digitalSignature: String) = Result.success(Unit)
        // The certificate's payload() is the string the lock returned, so this records "cloud
        // verifies halo-cert".
        override suspend fun verifyDeviceCert(cert: DeviceCertificate, deviceId: String) =
            Result.success(Unit).also { calls += "cloud verifies ${cert.payload()}" }
    }

    @Test
    fun aHaloLockIsAuthenticatedStepByStep() = runBlocking {
        // getOrThrow makes any failed step fail the test with that step's error.
        val states = HaloHandshake(cloud, cloud).pair(lock, true).toList().map { it.getOrThrow() }

        assertEquals(
            listOf(
                HandshakeState.Connecting, HandshakeState.GettingDeviceCert, HandshakeState.VerifyingDeviceCert,
                HandshakeState.GettingDeviceChallenge, HandshakeState.SolvingDeviceChallenge, HandshakeState.ValidatingDeviceChallengeAnswer,
                HandshakeState.GettingChallengerChallenge, HandshakeState.SolvingChallengerChallenge, HandshakeState.SettingAsAuthenticated,
                HandshakeState.Disconnecting,
            ),
            states,
        )
        // "check cloud-answer" shows the cloud's answer to the lock's challenge going to
        // verifyChallengeAnswer. "solve cloud-challenge" shows the cloud's challenge going to
        // solveChallenge. The cloud's verifyRandomChallengeAnswer is not recorded.
        assertEquals(
            listOf("connect", "cert", "cloud verifies halo-cert", "challenge", "check cloud-answer", "solve cloud-challenge", "authenticated", "disconnect"),
            calls,
        )
    }

    @Test
    fun aLockThatCannotBeReachedEndsInTheConnectError() = runBlocking {
        connectResult = Result.failure(IllegalStateException("Lock out of range"))
        val results = HaloHandshake(cloud, cloud).pair(lock, true).toList()

        // mapNotNull keeps only the successful states, so no step between connecting and
        // disconnecting may succeed.
        assertEquals(listOf(HandshakeState.Connecting, HandshakeState.Disconnecting), results.mapNotNull { it.getOrNull() })
        // The failure comes last, after Disconnecting, and keeps the original connect message.
        assertEquals("Lock out of range", results.last().exceptionOrNull()?.message)
        assertEquals(listOf("connect", "disconnect"), calls)
    }
}
