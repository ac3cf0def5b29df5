/*
 * Runs a lock's secure-channel handshake and encrypted traffic on top of a queued BLE channel. The
 * observer lambda opens the channel, derives and stores a session key from the lock's reply, and
 * then sends an encrypted set-time command. secureChannelState and lockTimeSet keep each step from
 * repeating, and concurrent openers wait while the state is Opening.
 */
package app.ble.session

import app.ble.lock.CommandBuildable
import app.crypto.MessageCipher
import app.state.DeviceTimeProvider
import ble.uuid.BleCharacteristic
import codec.toHexCsv
import commands.SetTimeCommand
import crypto.SaltBuffer
import u3.ConnectivityError
import u3.DataError
import u3.GeneralError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import logging.Logger2
import security.SecurityStore

class SecureBlePeripheral(
    innerPeripheral: PeripheralChannel,
    dispatcher: CoroutineDispatcher,
    private val indicationCharacteristic: BleCharacteristic,
    val writeCharacteristic: BleCharacteristic,
    internal val secureChannelEncryptor: MessageCipher,
    private val securityStore: SecurityStore,
    private val deviceTimeProvider: DeviceTimeProvider,
    private val openSecureChannelCommandBuildable: CommandBuildable,
    private val setTimeCommandBuildable: CommandBuildable
) : BleOperationQueue(innerPeripheral, dispatcher) {
    /**
     * Moves from Idle to Opening before the open command is sent, then to SecureChannelOpened on
     * success or back to Idle on any failure.
     */
    internal var secureChannelState: BaseOperation = Idle

    init {
        innerPeripheral.setListener(SessionConnectionObserver(this))
    }

    // Opens the secure channel, then sets the lock time
    override val observer: suspend () -> Result<Unit> = {
        val opened = openSecureChannel()
        if (opened.isSuccess) setLockTime() else opened
    }

    /**
     * Set only after a successful send, so a failed set-time is sent again on the next call;
     * cleared on disconnect, so the time is sent again after a reconnect.
     */
    internal var lockTimeSet = false

    suspend fun <T> runOperation(block: suspend SecureBlePeripheral.() -> T) =
        runQueued { block(this@SecureBlePeripheral) }

    /**
     * getData is called once, right before the send, so values such as the current time are read
     * at send time.
     */
    suspend fun sendEncryptedCommand(
        getData: () -> ByteArray, characteristic: BleCharacteristic
    ): Result<Unit> = super.sendBytesManually(getData(), characteristic)

    /**
     * A failed read passes through untouched; only a successful value is decrypted with the
     * peripheral id.
     */
    suspend fun readDecryptedValue(characteristic: BleCharacteristic): Result<ByteArray> =
        readValue(characteristic).map {
            Logger2.forest.verbose("Bytes before decrypt: ${it.toHexCsv()}")
            val result = secureChannelEncryptor.decrypt(id, it)
            Logger2.forest.verbose("Bytes after decrypt: ${result.toHexCsv()}")
            result
        }

    private fun storeSessionKey(saltBuffer: SaltBuffer): Result<Unit> {
        val sessionKey = securityStore.calculateSessionKey(id, saltBuffer.bytes)
        Logger2.forest.verbose("Open secure channel calculated MobileSessionEncryptionKey with size ${sessionKey.size}")
        securityStore.saveSessionKey(id, sessionKey)
        Logger2.forest.verbose("Open secure channel succeed")
        return Result.success(Unit)
    }
    suspend fun openSecureChannel(): Result<Unit> {
        // Waits up to 3000 ms for an open that is already in progress before deciding what to do.
        waitForSecureChannel()

        // If the state is still Opening after the wait, the other attempt has not finished, and
        // this call fails instead of sending a second open command.
        if (secureChannelState == Opening) {
            return Result.failure(
                ConnectivityError.secureChannelFailure(
                    "Opening secure channel is taking too much time"
                )
            )
        }

        // An already open channel is reused without sending anything.
        if (secureChannelState == SecureChannelOpened) {
            Logger2.forest.error("Secure channel is opened")
            return Result.success(Unit)
        }

        val secureKey = securityStore.loadSecureKey(id)
        if (secureKey == 0L) {
            Logger2.forest.error("Skip to open secure channel")
            return Result.success(Unit)
        }

        Logger2.forest.verbose("Open secure channel with secureKey")

        // Set before sending so that any caller reaching waitForSecureChannel in the meantime
        // waits for this attempt.
        secureChannelState = Opening

        val response = openSecureChannelCommandBuildable
            .buildOpenSecureChannel(id, (secureKey))
            .let {
                transmit(
                    indicationCharacteristic = indicationCharacteristic,
                    writeCharacteristic = writeCharacteristic,
                    bytes = it,
                    id = "OPEN_SECURE_CHANNEL"
                )
            }

        val result: Result<Unit> = if (response.isSuccess) {
            val data = response.getOrThrow()
            // A 34-byte reply gives exactly 32 bytes from copyOfRange(2, 34). A longer reply drops
            // everything past index 33, and a 33-byte reply fails validation.
            if (data.size >= 34) {
                // Bytes 2 to 33 hold the key and salt
                val last32Bytes = data.copyOfRange(2, 34)
                storeSessionKey(SaltBuffer().withBytes(last32Bytes))
            } else {
                val error = DataError.validationFailure("Key and Salt - data is too short")
                Result.failure<Unit>(error)
            }
        } else {
            Result.failure(response.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found"))
        }

        result.onSuccess {
            secureChannelState = SecureChannelOpened
        }.onFailure {
            secureChannelState = Idle
        }

        // Every failure is wrapped again as a secure-channel failure carrying only the original
        // message.
        val exception = result.exceptionOrNull()
        if (exception != null) {
            return Result.failure(
                ConnectivityError.secureChannelFailure(
                    exception.message ?: "Failed to open secure channel"
                )
            )
        }

        return result
    }

    /**
     * Same early exits as openSecureChannel: an earlier success or the key check ends the call
     * with success and sends nothing.
     */
    suspend fun setLockTime(): Result<Unit> {
        if (lockTimeSet) {
            Logger2.forest.error("Lock time is set")
            return Result.success(Unit)
        }

        if (securityStore.loadSecureKey(peripheral.id) == 0L) {
            val errorMessage = "Skip to set lock time"
            Logger2.forest.error(errorMessage)
            return Result.success(Unit)
        }

        Logger2.forest.verbose("Set lock time")
        return sendEncryptedCommand(::encryptSetTimeCommand, writeCharacteristic).onSuccess {
            lockTimeSet = true
        }
    }

    /**
     * Reads the device time in seconds for peripheral.id when called and returns the encrypted
     * set-time command.
     */
    private fun encryptSetTimeCommand(): ByteArray {
        val time = deviceTimeProvider.currentTimeSeconds(peripheral.id)
        return setTimeCommandBuildable.encryptedCommand(peripheral.id, SetTimeCommand(time))
    }

    suspend fun waitForSecureChannel() {
        Logger2.forest.info("Wait secure channel is opened")

        // Polls with yield so other coroutines can change the state. The loop yields Unit once the
        // state leaves Opening, so the elvis branch runs only on timeout.
        withTimeoutOrNull(3000L) {
            while (secureChannelState == Opening) {
                yield()
            }
        } ?: run {
            Logger2.forest.debug("Secure channel is still $secureChannelState after 3000ms")
        }

        return Unit
    }

    /**
     * Each supplier is invoked once, in list order, before sendBatch starts, so all commands are
     * encrypted up front; the timeout is 10 * 4000 = 40000 ms.
     */
    fun startFinalizeOperation(
        indicationCharacteristic: BleCharacteristic,
        writeCharacteristic: BleCharacteristic,
        getEncryptedValue: ArrayList<() -> ByteArray>
    ): ReaderFlow {
        return sendBatch(
            indicationCharacteristic,
            writeCharacteristic,
            getEncryptedValue.map { it() } as ArrayList<ByteArray>,
            10 * 4000L)
        .run {
            ReaderFlow(this, this@SecureBlePeripheral)
        }
    }

}
