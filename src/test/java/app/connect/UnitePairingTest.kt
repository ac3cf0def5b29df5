/*
 * These tests run the pairing flow end to end on fakes. A scripted lock channel is emitted on a
 * scan flow, and DiscoveredDeviceTracker turns it into a DeviceSession through LockDeviceFactory.
 * DeviceProviderImpl returns that session, and BleLockFactory builds a handler whose
 * pairAndEnableLatch flow is collected into a list of results. The lock and the cloud each log
 * their calls in order, so each test can check the HandshakeState sequence and what each side was
 * asked. The repository always fails to give an access code page, so the pairing ends with that
 * failure, and a rejected certificate ends it earlier.
 */
package app.connect

import android.app.Application
import android.bluetooth.BluetoothManager
import android.util.SparseArray
import app.accesscode2.AccessCodePage
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.ble.lock.UniteAdvertisementData
import app.ble.session.BleOperationQueue
import app.ble.session.BlePeripheralBase
import app.ble.session.PeripheralChannel
import app.device.session.DeviceSession
import app.handshake.HandshakeState
import app.lock.adapter.LockDeviceFactory
import app.lock.keys.LockKeyManager
import app.notification.AdvertisingData
import authentication.DeviceMutualAuthenticator
import ble.discovery.DiscoveredDeviceTracker
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.services.device.DeviceProviderImpl
import crypto.keys.KeyMaterial
import devicecert.DeviceCertificate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lock.security.BleLockFactory
import mutualauth.DeviceCertVerificator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import provider.CertificateProvider
import scan.PeripheralEvent
import securechannel.SecureChannelProvider
import syncing.GlobalIndexStore
import u3.GeneralError
import testing.MapStorage
import testing.unused
import unite.sync.UniteIndexSync
import java.util.Date

/**
 * The device kit's pairing job: a scanned Unite lock goes to the lock store (the tracker builds its
 * DeviceSession with the lock factory), the lock repository gives its pairing handler
 * (AccessCodeSynchronizer), whose steps run in order while the lock is connected; a failed step ends
 * the pairing with that step's error, after the lock is let go.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnitePairingTest {

    /** A scanned Unite lock's channel: it advertises the Unite model and records what the pairing asks of it. */
    private class LockChannel(
        private val advertisement: AdvertisingData = UniteAdvertisementData("Door", -60, Date(), SparseArray<ByteArray>().apply {
            /**
             * The manufacturer data under key 0x0102 carries LockModels.UNITE's product id at its
             * tenth byte.
             */
            put(0x0102, byteArrayOf(0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x56, 0x03, LockModels.UNITE.productId.toByte(), 0, 0, 0, 0x02, 0x08))
        }),
        private val gatt: PeripheralChannel = object : PeripheralChannel by unused(PeripheralChannel::class.java) {
            override val id = advertisement.id
            override val peripheralDevice = advertisement
        },
    ) : BlePeripheralBase(BleOperationQueue(gatt, Dispatchers.Unconfined)), app.ble.lock.LockSession {
        override val peripheral = gatt
        // Each scripted step appends its tag here in call order, and the tests compare this list.
        val calls = mutableListOf<String>()
        // Each overridden step succeeds and logs its tag.
        override suspend fun runInPeripheral() = Result.success(Unit).also { calls += "connect" }
        override suspend fun awaitSecureChannel() = Result.success(Unit).also { calls += "disconnect" }
        // The lock's challenge is what the cloud is asked to answer.
        override suspend fun clear(): Any = Result.success("lock-challenge").also { calls += "challenge" }
        // The cloud's answer arrives here, so the lock logs "check cloud-answer".
        override suspend fun sendDeviceName(deviceName: String): Any = Result.success(Unit).also { calls += "check $deviceName" }
        // The lock signs the cloud's challenge, and its "lock-signature" is what the cloud then
        // checks.
        override suspend fun sendSecureCommand(command: String): Any = Result.success("lock-signature").also { calls += "sign $command" }
        // The certificate string "lock-cert" is what the cloud's verifyDeviceCert receives as the
        // certificate payload.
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
    }

    /** The cloud's side: it answers the lock's challenge, gives its own and checks the lock's answers. */
    private class Cloud(private val certVerified: Boolean) : DeviceMutualAuthenticator<String>, DeviceCertVerificator {
        val calls = mutableListOf<String>()
        /**
         * One error instance, so a test can use assertSame to show it is the error that ends the
         * pairing.
         */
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

    /**
     * The repository returns this same instance, which the first test expects as the final error.
     */
    private val noAccessCode = GeneralError.create("no access code for lock-1")

    /**
     * Builds the whole object graph fresh on each call and returns every result the pairing flow
     * emits, ending with its failure.
     */
    private fun pairing(cloud: Cloud, lock: LockChannel): List<Result<HandshakeState>> = runBlocking {
        val repository = object : AccessCodeRepository by unused(AccessCodeRepository::class.java) {
            override suspend fun generateAccessCodePage(deviceId: String) = Result.failure<app.accesscode2.AccessCodeResponse>(noAccessCode)
        }
        // The cast gives the delegate its generic type. establish succeeds without sending any
        // state on the channel.
        val secureChannel = object : SecureChannelProvider<Any> by unused(SecureChannelProvider::class.java) as SecureChannelProvider<Any> {
            override suspend fun establish(lock: app.jalnoto.Lock2, channel: kotlinx.coroutines.channels.SendChannel<Result<HandshakeState>>) =
                Result.success(Unit)
        }
        // The scanner's channel hands the lock to the store, which the kit's provider reads.
        val store = LockKeyManager("user", "client", MapStorage())
        val context = RuntimeEnvironment.getApplication()
        // replay = 1 keeps the emitted lock for a collector that subscribes after the emit.
        val scans = MutableSharedFlow<PeripheralEvent>(replay = 1)
        val tracker = DiscoveredDeviceTracker(scans, LockDeviceFactory(context.getSystemService(BluetoothManager::class.java)!!,
            store, repository, unused(AccessVerifier::class.java)), store)
        // Scanned once the tracker has restored the remembered locks (none), so no placeholder takes its place.
        scans.emit(lock)
        // Suspends until the tracker lists a device, so getLock can then find the session.
        tracker.observeDevices().first { it.isNotEmpty() }
        val session = DeviceProviderImpl(tracker).getLock(lock.deviceId) as DeviceSession
        // The sync asks for a read of a lock whose advertised counter it has not synced.
        assertTrue(UniteIndexSync(unused(GlobalIndexStore::class.java)).commandLockCounterSynced(session, session.storage!!).getOrThrow())

        // The cloud is passed twice, as the mutual authenticator and as the certificate verifier.
        val handler = BleLockFactory(store, tracker, cloud, cloud, unused(app.welviren.DeviceCertSource::class.java), secureChannel, repository)
            .createLock(session)!!
        // toList collects until the flow completes, which is after the failed step.
        handler.pairAndEnableLatch(session, false).toList()
    }

    @Test
    fun thePairingRunsItsStepsInOrderAndEndsWithTheFailedStepsError() {
        val cloud = Cloud(certVerified = true)
        val lock = LockChannel()
        val states = pairing(cloud, lock)

        // dropLast(1) leaves out the final result, which is the failure checked next.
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
        // Data runs between the two sides: the lock's challenge goes to the cloud and the cloud's
        // answer comes back to the lock; the lock's certificate goes to the cloud; the cloud's
        // challenge goes to the lock and the lock's signature goes back to the cloud.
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

        // Counted from the end: the certificate check, then Disconnecting, then the failure.
        assertEquals(HandshakeState.VerifyingDeviceCert, states[states.size - 3].getOrThrow())
        assertEquals(HandshakeState.Disconnecting, states[states.size - 2].getOrThrow())
        assertSame(cloud.certRejected, states.last().exceptionOrNull())
        // The cloud is never asked for its challenge after the certificate is rejected.
        assertEquals(listOf("answer lock-challenge", "cert lock-cert"), cloud.calls)
        // The lock is still let go after the failure.
        assertEquals("disconnect", lock.calls.last())
    }
}
