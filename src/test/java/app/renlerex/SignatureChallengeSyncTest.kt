package app.renlerex

import android.app.Application
import app.ble.lock.BleCardChannel
import app.ble.lock.CommandBuilder
import app.ble.session.SecureBlePeripheral
import app.crypto.MessageCipher
import app.lock.keys.LockKeyManager
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lock.AccountEvent
import mutualauth.MutualAuthChallenger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import protocol.CommandCode
import testing.FakeLock
import testing.MapStorage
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

    /** The lock's side: a challenge entry for the challenge request, [resultCode] for the answer. */
    private class Lock(resultCode: Byte) : FakeLock("lock-1", { command ->
        if (command[0] == CommandCode.RequestChallenge.code) byteArrayOf(1, 3, 7, 8, 9) else byteArrayOf(3, 1, resultCode)
    })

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
