package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import app.ble.encode.ConnectDeviceCoroutine
import app.ble.encode.DisconnectCoroutine
import app.ble.encode.WaitForStateChangeCoroutine
import app.ble.encode.writeWithIndication
import app.ble.session.PeripheralChannel
import app.ble.session.SessionConnectionObserver
import app.notification.AdvertisingData
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger2
import no.nordicsemi.android.ble.data.DataMerger
import no.nordicsemi.android.ble.ktx.suspend
import no.nordicsemi.android.ble.observer.ConnectionObserver
import state.ConnectionStatus
import java.util.UUID

/**
 * The GATT connection to one lock, over the BLE manager: connects and disconnects (shared by the
 * sessions that use it, counted by lock), reads and writes characteristics, and writes commands
 * whose answers come back as indications.
 */
class GattOperation(
    device: BluetoothDevice,
    val bleManager: BleGattManager,
    advertisement: AdvertisingData,
    val timeout: Long?,
    /** Further connect attempts after a failed one, and the wait between them. */
    val retryCount: Int = 0,
    val retryDelayMs: Long = 0L,
) : PeripheralChannel {

    private var currentDevice: BluetoothDevice = device

    private val currentAdvertisement = MutableStateFlow(advertisement)

    /** The peripheral as last scanned (a lock may come back under a new address). */
    val device: BluetoothDevice
        get() = currentDevice

    fun getAddress(): String = currentDevice.address

    fun setDevice(device: BluetoothDevice) {
        currentDevice = device
    }

    fun setAdvertisingData(advertisement: AdvertisingData) {
        currentAdvertisement.value = advertisement
    }

    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /** How many sessions hold the connection; the link is dropped when the last one lets go. */
    val lock = ConnectionCounter()

    var connectionObserver: ConnectionObserver? = null

    private val connectionEvents = MutableSharedFlow<ConnectionStatus>(replay = 1, extraBufferCapacity = 8)

    init {
        bleManager.setConnectionObserver(ConnectionEventForwarder(this))
    }

    override val peripheralDevice: AdvertisingData
        get() = currentAdvertisement.value

    override val advertisements: Flow<AdvertisingData>
        get() = currentAdvertisement

    override val id: String
        get() = peripheralDevice.id

    val name: String
        get() = device.name ?: ""

    /** The states that the connection went through, latest first to new collectors. */
    override val connection: MutableSharedFlow<ConnectionStatus>
        get() = connectionEvents

    val connectionState: ConnectionStatus
        get() = ConnectionStatus.of(bleManager.connectionState)

    override fun setListener(listener: SessionConnectionObserver?) {
        connectionObserver = listener
    }

    /** Returns once the connection is neither connecting nor disconnecting. */
    suspend fun waitForDeviceReady() = WaitForStateChangeCoroutine(this)

    fun isIndicationEnabled(characteristic: BluetoothGattCharacteristic): Boolean =
        characteristic.getDescriptor(CLIENT_CONFIGURATION)?.value?.contentEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) == true

    /** Connects, or joins the connection that another session holds. */
    override suspend fun readCharacteristic(): Result<Unit> {
        if (!bleManager.isConnected) {
            ConnectDeviceCoroutine(this).onFailure { return Result.failure(it) }
            connectionEvents.tryEmit(ConnectionStatus.CONNECTED)
        }
        lock.increment()
        return Result.success(Unit)
    }

    /** Lets go of the connection; the last session to let go disconnects. */
    override suspend fun awaitSecureChannel(): Result<Unit> = runCatching {
        if (lock.decrement() && bleManager.isConnected) {
            DisconnectCoroutine(this)
            connectionEvents.tryEmit(ConnectionStatus.DISCONNECTED)
        }
    }

    override suspend fun readValue(characteristic: BleCharacteristic): Result<ByteArray> = withContext(dispatcher) {
        runCatching {
            bleManager.readCharacteristic(bleManager.findCharacteristic(characteristic)).suspend().value ?: ByteArray(0)
        }
    }

    /**
     * Writes the command and waits for the lock's answer on the indication characteristic, merged
     * by checker when the answer comes in several packets.
     */
    override suspend fun writeCommand(
        indicationCharacteristic: BleCharacteristic,
        writeCharacteristic: BleCharacteristic,
        command: ByteArray,
        operation: String,
        timeoutMillis: Long,
        checker: DataMerger?
    ): Result<ByteArray> = withContext(dispatcher) {
        runCatching {
            val indication = bleManager.findCharacteristic(indicationCharacteristic)
            bleManager.enableIndications(indication).suspend()
            val write = bleManager.writeCharacteristic(
                bleManager.findCharacteristic(writeCharacteristic), command, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            )
            Logger2.d("$id '$name' $operation: writing ${command.size} bytes")
            val answer = bleManager.waitForIndication(indication).trigger(write).timeout(timeoutMillis)
            checker?.let { answer.merge(it) }
            answer.suspend().value ?: ByteArray(0)
        }
    }

    /** A plain write of data that is already encrypted. */
    override suspend fun encryptValue(data: ByteArray, target: BleCharacteristic): Result<ByteArray> = withContext(dispatcher) {
        runCatching {
            bleManager.writeCharacteristic(bleManager.findCharacteristic(target), data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).suspend()
            data
        }
    }

    override suspend fun <G> runAction(operation: suspend () -> G): Result<G> = runCatching { operation() }

    /** Writes the commands in order and streams the indications that answer them. */
    override fun sendBatch(
        indicationCharacteristic: BleCharacteristic,
        writeCharacteristic: BleCharacteristic,
        commands: ArrayList<ByteArray>,
        timeoutMillis: Long
    ): Flow<ByteArray> = callbackFlow {
        val producer = this
        withTimeout(timeoutMillis) {
            producer.writeWithIndication(this@GattOperation, indicationCharacteristic, writeCharacteristic, commands)
        }
    }.map { it.getOrThrow() }

    private companion object {
        val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
