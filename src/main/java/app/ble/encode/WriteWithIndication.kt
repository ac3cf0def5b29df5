/*
 * Streams indication payloads from a BLE device back through a coroutine producer while a batch of
 * byte chunks is written to another characteristic. Indications are enabled first, then a callback
 * forwards each indication's bytes into the channel as a success, and only then are the chunks
 * queued as one atomic write batch. A missing indication state, a failed queue status or an
 * exception thrown while enqueuing is mapped to an error, sent as a failed Result, and closes the
 * stream. Otherwise the producer stays suspended in awaitClose until the collector closes it, then
 * removes the callback and disables indications.
 */
package app.ble.encode

import android.bluetooth.BluetoothGattCharacteristic
import codec.ByteUtils
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException
import no.nordicsemi.android.ble.ktx.suspend
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import status.GattStatusMapper
import u3.ConnectivityError
import u3.DataError
import u3.GeneralError
import java.util.concurrent.CancellationException

/**
 * Chunks are written in list order, one write request per element, so the caller must split the
 * payload before calling.
 */
internal suspend fun ProducerScope<Result<ByteArray>>.writeWithIndication(
    device: app.ble.GattOperation,
    indicationCharacteristic: ble.uuid.BleCharacteristic,
    writeCharacteristic: ble.uuid.BleCharacteristic,
    byteArrayList: java.util.ArrayList<ByteArray>,
) {
    val characteristic = device.bleManager.findCharacteristic(indicationCharacteristic)
    // Suspends until the enable request completes; the returned data is only logged.
    val data = device.bleManager.enableIndications(characteristic).suspend()
    logging.Logger2.forest.verbose("${device.id} '${device.name}' Indication enabled for ${indicationCharacteristic.characteristicUuid}: ${data.value?.let { ByteUtils.toHexCsv(it) }}, action: BleOperation.FinalizeCardEncodingData")

    // On failure the else branch sends an error, closes the stream and returns before awaitClose,
    // so no cleanup runs on that path.
    if (device.isIndicationEnabled(characteristic)) {

        //Write - send bytes
        val gattWriteCharacteristic = device.bleManager.findCharacteristic(writeCharacteristic)
        logging.Logger2.forest.verbose("${device.id} '${device.name}' Write bytes: ${byteArrayList.size}}")

        // The callback is registered before any write is queued so that indications sent in reply
        // to the first chunks are not missed.
        device.bleManager.setIndicationCallback(characteristic)
            .with { _, data ->
                val bytes = data.value
                if (bytes != null) {
                    logging.Logger2.forest.verbose("${device.id} '${device.name}' writeValuesWithIndication ${indicationCharacteristic.name}, size: ${bytes.size}, bytes: ${ByteUtils.toHexCsv(bytes)}")
                    // The callback is not a coroutine, so the non-suspending trySend is used; each
                    // indication becomes one success element.
                    val result = channel.trySend(Result.success(bytes))
                    // The payload is dropped when the channel rejects it, for example after it has
                    // been closed.
                    if (result.isFailure) {
                        logging.Logger2.forest.debug("${device.id} '${device.name}' Indication payload dropped, stream not accepting")
                    }
                } else {
                    logging.Logger2.forest.debug("Write indication data is null")
                    // A null payload emits a failure but leaves the channel open, so later
                    // indications can still arrive.
                    channel.trySend(Result.failure(DataError.FACTORY.invalidField()))
                }
            }

        // An atomic queue keeps the writes together, so other requests cannot run between the
        // chunks.
        val atomicRequestQueue = device.bleManager.beginAtomicRequestQueue()
        byteArrayList.forEach { bytes ->
            atomicRequestQueue.add(
                device.bleManager.writeCharacteristic(
                    gattWriteCharacteristic,
                    bytes,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                )
                    .fail { _, status ->
                        logging.Logger2.forest.debug("${device.id} '${device.name}' Write failed ${writeCharacteristic.name}, status: $status")
                    }
                    .with { _, _ ->
                        logging.Logger2.forest.verbose("${device.id} '${device.name}' Write succeed ${writeCharacteristic.name}")
                    }
            )
        }

        // The value is null when enqueue returns normally. Because enqueue does not wait for the
        // writes, later GATT failures arrive through the fail callback, while the catch handles
        // exceptions thrown synchronously.
        val throwable = try {
            atomicRequestQueue
                .fail { _, status ->
                    logging.Logger2.forest.debug("Write encode value with indication, failed: $status")
                    // A failing status in any write ends the whole stream with that status mapped
                    // to an error.
                    channel.trySend(Result.failure(GattStatusMapper.toError(status)))
                    channel.close()
                    close()
                }
                .done {
                    // Completion only logs; the stream stays open for the reply indication and
                    // ends when the collector closes it.
                    logging.Logger2.forest.verbose("Done with Write encode, waiting for comm. info indication")
                }
                .enqueue()

            null
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subtype of CancellationException, so it must be
            // tested first or timeouts would be reported as the generic cancellation error. A
            // DKErrorV2 is passed through unchanged.
            val error = when (e) {
                is BluetoothDisabledException -> {
                    logging.Logger2.forest.debug("Bluetooth disabled $e")
                    ConnectivityError.FACTORY.connectionDisabled(DeviceConnectivity.BLE)
                }

                is DeviceDisconnectedException -> {
                    logging.Logger2.forest.debug("Device disconnected $e")
                    ConnectivityError.FACTORY.unreachableWithMessage("Device disconnected error")
                }

                is RequestFailedException -> {
                    logging.Logger2.forest.debug("Request failed $e")
                    GattStatusMapper.toError(e.status)
                }

                is InvalidRequestException -> {
                    logging.Logger2.forest.verbose("Invalid request $e")
                    ConnectivityError.FACTORY.unreachableWithMessage("Invalid request $e")
                }

                is InterruptedException -> {
                    logging.Logger2.forest.debug("Interrupted $e")
                    ConnectivityError.FACTORY.unreachableWithMessage("Interrupted")
                }

                is TimeoutCancellationException -> {
                    logging.Logger2.forest.debug("TimeoutCancellationException $e")
                    GeneralError.FACTORY.create("TimeoutCancellationException")
                }

                is CancellationException -> {
                    logging.Logger2.forest.debug("Generic CancellationException $e")
                    GeneralError.FACTORY.create("GeneralCancellationException")
                }

                is DKErrorV2 -> {
                    logging.Logger2.forest.debug("DKErrorV2 ${e.code.javaClass.simpleName}")
                    e
                }

                else -> {
                    logging.Logger2.forest.debug("Unknown error $e")
                    GeneralError.FACTORY.create("Unknown error $e")
                }
            }
            error
        }

        // After closing here, control still reaches awaitClose, which resumes at once because the
        // channel is closed, so the cleanup also runs on this path.
        if (throwable != null) {
            logging.Logger2.forest.debug("Write encode value with indication, failed: $throwable")
            channel.trySend(Result.failure(throwable))
            channel.close()
            close()
        }
    } else {

        logging.Logger2.forest.debug("${device.id} '${device.name}' Failed to enable Indication")
        channel.trySend(Result.failure(ConnectivityError.FACTORY.unreachableWithMessage("Indication is disabled")))
        channel.close()
        close()
        return
    }
    // The block runs when the collector cancels or the channel closes. Removing the callback first
    // stops further trySend calls before indications are disabled; the disable request is
    // enqueued, not awaited.
    awaitClose {
        device.bleManager.removeIndicationCallback(characteristic)
        device.bleManager.disableIndications(characteristic).enqueue()
        channel.close()
    }
}
