package app.connect

import android.app.Application
import app.accesscode.AccessCodeSynchronizer
import app.accesscode2.AccessCodePage
import app.accesscode2.AccessCodeRepository
import app.cache.CacheFlusher
import app.cache.CacheSyncer
import app.cache.CacheWriter
import app.device.DeviceInstanceManager
import app.device.session.DeviceSession
import app.diagnostics.DiagnosticsFeature
import app.handshake.HandshakeState
import app.holder.ChannelRef
import app.notification.AdvertisingData
import authentication.DeviceMutualAuthenticator
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import crypto.keys.KeyMaterial
import devicecert.DeviceCertificate
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import mutualauth.DeviceCertVerificator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import provider.CertificateProvider
import securechannel.SecureChannelProvider
import security.SecurityStore
import u3.GeneralError
import java.lang.reflect.Proxy

/**
 * The Unite pairing (AccessCodeSynchronizer's pairing handler over the Unite lock DeviceSession):
 * its steps run in order while the lock is connected, and a failed step ends the pairing with
 * that step's error, after the lock is let go.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnitePairingTest {

    /** The Unite lock's channel: it records what the pairing asks of it. */
    private class LockChannel : app.ble.lock.LockSession, device.BleDevice {
        val calls = mutableListOf<String>()
        override suspend fun runInPeripheral() = Result.success(Unit).also { calls += "connect" }
        override suspend fun awaitSecureChannel() = Result.success(Unit).also { calls += "disconnect" }
        override suspend fun clear(): Any = Result.success("lock-challenge").also { calls += "challenge" }
        override suspend fun sendDeviceName(deviceName: String): Any = Result.success(Unit).also { calls += "check $deviceName" }
        override suspend fun sendSecureCommand(command: String): Any = Result.success("lock-signature").also { calls += "sign $command" }
        override suspend fun getCertificate(): Result<Any?> = Result.success(object : CertificateProvider {
            override fun getCertificate() = "lock-cert"
        }).also { calls += "cert" }
        override suspend fun getAuthenState(): Result<Any?> = Result.success(Unit).also { calls += "authenticated" }
        override suspend fun getLatchState(): Result<Any?> = Result.success(Unit).also { calls += "latch" }
        override suspend fun sendPartnerCertificate(certificate: String): Result<Any?> = TODO()
        override suspend fun getDeviceInfo(): Result<Any?> = TODO()
        override suspend fun getSystemInfo(): Result<Any?> = TODO()
        override suspend fun getSystemState(): Result<Any?> = TODO()
        override suspend fun getEventLogRange(start: Int, end: Int): Result<Any?> = TODO()
        override suspend fun sendKeyAndSalt(keyAndSalt: KeyMaterial): Result<Any?> = TODO()
        override suspend fun setAccessCodePage(page: AccessCodePage): Result<Any?> = TODO()
        override suspend fun getAccessCodePage(pageIndex: Int): Result<Any?> = TODO()
        override suspend fun uploadRfidCard(accessCodeId: String, pageData: ByteArray, signature: Int, header: String) = TODO()
        override suspend fun uploadRfidBlock(accessCodeId: String, pageData: ByteArray, signature: Int, header: String) = TODO()
        override fun advertisingData(): AdvertisingData? = null
        override fun flow() = flowOf(advertisingData())
        override val connection: FlowCollector<*> get() = TODO()
        override val peripheralDevice: AdvertisingData get() = TODO()
    }

    /** The cloud's side: it answers the lock's challenge, gives its own and checks the lock's answers. */
    private class Cloud(private val certVerified: Boolean) : DeviceMutualAuthenticator<String>, DeviceCertVerificator {
        val calls = mutableListOf<String>()
        val certRejected = GeneralError.create("certificate not verified")
        override suspend fun performDeviceChallenge(deviceId: String, challenge: String) =
            Result.success("cloud-answer").also { calls += "answer $challenge" }
        override suspend fun getRandomChallenge(deviceId: String) = Result.success("cloud-challenge").also { calls += "challenge" }
        override suspend fun verifyRandomChallengeAnswer(deviceId: String, digitalSignature: String) =
            Result.success(Unit).also { calls += "check $digitalSignature" }
        override suspend fun verifyDeviceCert(cert: DeviceCertificate, deviceId: String): Result<Unit> {
            calls += "cert ${cert.payload()}"
            return if (certVerified) Result.success(Unit) else Result.failure(certRejected)
        }
    }

    private val noAccessCode = GeneralError.create("no access code for lock-1")

    @Suppress("UNCHECKED_CAST")
    private fun <T> unused(type: Class<T>): T = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, _, _ -> null } as T

    private fun pairing(cloud: Cloud, lock: LockChannel): List<Result<HandshakeState>> = runBlocking {
        val repository = object : AccessCodeRepository by unused(AccessCodeRepository::class.java) {
            override suspend fun generateAccessCodePage(deviceId: String) = Result.failure<app.accesscode2.AccessCodeResponse>(noAccessCode)
        }
        val secureChannel = object : SecureChannelProvider<Any> by unused(SecureChannelProvider::class.java) as SecureChannelProvider<Any> {
            override suspend fun establish(lock: app.jalnoto.Lock2, channel: kotlinx.coroutines.channels.SendChannel<Result<HandshakeState>>) =
                Result.success(Unit)
        }
        val session = DeviceSession(
            "lock-1", DeviceType.LOCK, ChannelRef(lock), CacheWriter { lock }, CacheSyncer { lock }, CacheFlusher { lock },
            null, DiagnosticsFeature { lock }, null, null, null, null, null, null, null, null, repository,
            null, null, null, null, null, null, null, null,
        )
        val synchronizer = AccessCodeSynchronizer(
            cloud, cloud, unused(app.welviren.DeviceCertSource::class.java), secureChannel, repository,
            unused(SecurityStore::class.java), unused(DeviceInstanceManager::class.java),
        )
        synchronizer.pairAndEnableLatch(session, false).toList()
    }

    @Test
    fun thePairingRunsItsStepsInOrderAndEndsWithTheFailedStepsError() {
        val cloud = Cloud(certVerified = true)
        val lock = LockChannel()
        val states = pairing(cloud, lock)

        assertEquals(
            listOf(
                HandshakeState.Connecting,
                HandshakeState.GettingDeviceChallenge, HandshakeState.SolvingDeviceChallenge, HandshakeState.ValidatingDeviceChallengeAnswer,
                HandshakeState.GettingDeviceCert, HandshakeState.VerifyingDeviceCert,
                HandshakeState.GettingChallengerChallenge, HandshakeState.SolvingChallengerChallenge, HandshakeState.ValidatingChallengerChallengeAnswer,
                HandshakeState.SettingAsAuthenticated, HandshakeState.Disconnecting,
            ),
            states.dropLast(1).map { it.getOrThrow() },
        )
        // The access code step failed: its error ends the pairing, and the latch is never enabled.
        assertSame(noAccessCode, states.last().exceptionOrNull())
        assertEquals(
            listOf("connect", "challenge", "check cloud-answer", "cert", "sign cloud-challenge", "authenticated", "disconnect"),
            lock.calls,
        )
        assertEquals(listOf("answer lock-challenge", "cert lock-cert", "challenge", "check lock-signature"), cloud.calls)
    }

    @Test
    fun aRejectedCertificateEndsThePairingBeforeTheCloudsChallenge() {
        val cloud = Cloud(certVerified = false)
        val lock = LockChannel()
        val states = pairing(cloud, lock)

        assertEquals(HandshakeState.VerifyingDeviceCert, states[states.size - 3].getOrThrow())
        assertEquals(HandshakeState.Disconnecting, states[states.size - 2].getOrThrow())
        assertSame(cloud.certRejected, states.last().exceptionOrNull())
        assertEquals(listOf("answer lock-challenge", "cert lock-cert"), cloud.calls)
        assertEquals("disconnect", lock.calls.last())
    }
}
