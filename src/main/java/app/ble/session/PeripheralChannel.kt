/*
 * Declares the BLE channel contract that BlePeripheralBase and SecureBlePeripheral build on:
 * reads, indicated writes, batched writes and queued actions on one peripheral, with most calls
 * returning a Result.
 */
package app.ble.session

import app.notification.AdvertisingData
import ble.uuid.BleCharacteristic
import no.nordicsemi.android.ble.data.DataMerger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf

interface PeripheralChannel {
    val id: String

    val peripheralDevice: AdvertisingData

    /** The lock's advertisements as the scanner sees them, latest first (a channel that is not rescanned has only its first). */
    val advertisements: Flow<AdvertisingData>
        get() = flowOf(peripheralDevice)

    fun setListener(listener: SessionConnectionObserver?)
    val connection: FlowCollector<*>

    suspend fun awaitSecureChannel(): Result<Unit>

    suspend fun readValue(characteristic: BleCharacteristic): Result<ByteArray>

    /**
     * operation is a label, such as OPEN_SECURE_CHANNEL in SecureBlePeripheral. checker is the
     * DataMerger that transmit passes as indicationMerger, and timeoutMillis is 40000 when the
     * call comes through transmit.
     */
    suspend fun writeCommand(
        indicationCharacteristic: BleCharacteristic,
        writeCharacteristic: BleCharacteristic,
        command: ByteArray, operation: String,
        timeoutMillis: Long,
        checker: DataMerger?
    ): Result<ByteArray>

    suspend fun encryptValue(data: ByteArray, target: BleCharacteristic): Result<ByteArray>

    suspend fun readCharacteristic(): Result<Unit>

    /**
     * Wraps whatever operation returns in a Result; BlePeripheralBase.runPeripheralOperation
     * forwards here.
     */
    suspend fun <G> runAction(operation: suspend () -> G): Result<G>
    /**
     * Returns a Flow of byte arrays rather than a single Result; SecureBlePeripheral wraps that
     * flow in a ReaderFlow.
     */
    fun sendBatch(
        indicationCharacteristic: BleCharacteristic,
        writeCharacteristic: BleCharacteristic,
        commands: ArrayList<ByteArray>,
        timeoutMillis: Long
    ): Flow<ByteArray>
}
