package app.renlerex

import android.app.Application
import app.ble.lock.BleCardChannel
import app.ble.lock.CommandBuilder
import app.ble.session.PeripheralChannel
import app.ble.session.SecureBlePeripheral
import app.ble.session.SessionConnectionObserver
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.notification.AdvertisingData
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lock.AccountEvent
import mutualauth.MutualAuthChallenger
import no.nordicsemi.android.ble.data.DataMerger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import storage.KeyValueStorage
import java.util.Base64
import java.util.UUID

/**
 * The lock's challenge exchange over BleCardChannel: the lock gives a random challenge, the cloud
 * answers it, and the lock checks the answer; a rejected answer (result code other than 0) fails
 * the sync with no Success event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignatureChallengeSyncTest {

    private class MapStorage : KeyValueStorage {
        val values = mutableMapOf<String, Any>()
        override fun get(key: String) = values[key] as String?
        override fun put(key: String, value: String) { values[key] = value }
        override fun getLong(key: String) = values[key] as Long? ?: 0L
        override fun putLong(key: String, value: Long) { values[key] = value }
        override fun remove(key: String) { values.remove(key) }
    }

    /** The lock's side: a challenge entry for the challenge request, [resultCode] for the answer. */
    private class Lock(private val resultCode: Byte) : PeripheralChannel {
        val commands = mutableListOf<ByteArray>()
        override val id = "lock-1"
        override val peripheralDevice = object : AdvertisingData { override val id = "lock-1" }
        override val connection: FlowCollector<*> = FlowCollector<Any?> { }
        override fun setListener(listener: SessionConnectionObserver?) {}
        override suspend fun awaitSecureChannel() = Result.success(Unit)
        override suspend fun readValue(characteristic: BleCharacteristic) = Result.success(ByteArray(0))
        override suspend fun writeCommand(
            indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
            command: ByteArray, operation: String, timeoutMillis: Long, checker: DataMerger?
        ): Result<ByteArray> {
            commands += command
            return Result.success(
                if (command[0] == CommandCode.RequestChallenge.code) byteArrayOf(1, 3, 7, 8, 9)
                else byteArrayOf(3, 1, resultCode)
            )
        }
        override suspend fun encryptValue(data: ByteArray, target: BleCharacteristic) = Result.success(data)
        override suspend fun readCharacteristic() = Result.success(Unit)
        override suspend fun <G> runAction(operation: suspend () -> G) = runCatching { operation() }
        override fun sendBatch(
            indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic,
            commands: ArrayList<ByteArray>, timeoutMillis: Long
        ): Flow<ByteArray> = emptyFlow()
    }

    /** The cloud: signs the lock's challenge with a fixed answer. */
    private val cloud = object : MutualAuthChallenger {
        var signed: String? = null
        override suspend fun getRandomChallenge(deviceId: String) = Result.success("")
        override suspend fun performDeviceChallenge(deviceId: String, challenge: String): Result<String> {
            signed = challenge
            return Result.success(Base64.getEncoder().encodeToString(byteArrayOf(4, 5)))
        }
        override suspend fun verifyRandomChallengeAnswer(deviceId: String, digitalSignature: String) = Result.success(Unit)
    }

    private fun sync(lock: Lock): List<Result<AccountEvent>> = runBlocking {
        val keys = LockKeyManager("user", "client", MapStorage())
        val builder = CommandBuilder(MessageCipher(keys))
        val clock = object : DeviceTimeProvider { override fun currentTimeSeconds(deviceId: String) = 0L }
        val characteristic = BleCharacteristic("c", UUID.randomUUID(), UUID.randomUUID())
        val peripheral = SecureBlePeripheral(lock, Dispatchers.IO, characteristic, characteristic, MessageCipher(keys), keys, clock, builder, builder)
        val channel = BleCardChannel(peripheral, characteristic, characteristic, builder)
        channelFlow { SignatureChallengeSync(channel, cloud, "lock-1").run(this) }.toList()
    }

    @Test
    fun theLockRejectingTheAnswerFailsTheSyncAndAnAcceptedAnswerSucceeds() {
        val rejected = sync(Lock(resultCode = 5))

        assertEquals(listOf(AccountEvent.Started, AccountEvent.ChallengeReceived, AccountEvent.ChallengeAnswered),
            rejected.dropLast(1).map { it.getOrThrow() })
        assertTrue(rejected.last().isFailure)
        // The lock's challenge went to the cloud as base64; the cloud's answer went back to the lock.
        assertEquals(Base64.getEncoder().encodeToString(byteArrayOf(7, 8, 9)), cloud.signed)

        val lock = Lock(resultCode = 0)
        assertEquals(AccountEvent.Success, sync(lock).last().getOrThrow())
        assertArrayEquals(byteArrayOf(CommandCode.SendSignature.code, 2, 4, 5), lock.commands.last())
    }
}
