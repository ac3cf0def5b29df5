/*
 * Reads the lock's event log from a dedicated characteristic through repeated decrypted reads,
 * gathering the bytes into one shared list. readEventLogRange hands a ReadEventLogAction for the
 * requested range to the peripheral's runOperation and passes this reader along.
 * readUntilEndMarkerOrDoneWithRetries reads one value at a time. It recurses until the data ends
 * with the end marker or the last decoded event reaches the maximum index, and it retries failed
 * reads a bounded number of times.
 */
package app.ble.lock

import app.ble.session.SecureBlePeripheral
import app.error2.mapResultToDKError
import app.error3.ErrorCode
import app.error3.ErrorFactory
import app.lock.toLockHandler
import app.secure.store.ReadEventLogAction
import ble.uuid.BleCharacteristic
import codec.ByteUtils
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import u3.GeneralError
import eventlog.EventLogSource
import eventlog.decode.EventEntry
import kotlinx.coroutines.delay
import logging.Logger

class EventLogReader(
    private val blePeripheral: SecureBlePeripheral,
    writeCharacteristic: BleCharacteristic,
    indicationCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder,
    val model: LockSpec,
    private val eventLogCharacteristic: BleCharacteristic,
) : EventLogSource {

    override suspend fun readEventLogRange(from: Int, to: Int) =
        blePeripheral.runOperation(ReadEventLogAction(from, to, this))

    suspend fun readUntilEndMarkerOrDoneWithRetries(
        retry: Int,
        readBytes: MutableList<Byte>,
        endMarker: ByteArray,
        maxEventLogSize: Int,
        maximumIndex: Int,
    ): Result<List<Byte>> {
        // The 300 ms pause comes before every read, including retries and continuation reads.
        delay(300) // wait before read
        val partialEventLog = blePeripheral.readDecryptedValue(eventLogCharacteristic)
        val result: Result<List<Byte>> = if (partialEventLog.isFailure) {
            Result.failure(partialEventLog.exceptionOrNull() ?: GeneralError.FACTORY.otherError("No exception found"))
        } else {
            val notification = partialEventLog.getOrThrow()
            // An empty read counts as a read failure, so it goes through the same retry path as a
            // failed read.
            if (notification.isEmpty()) {
                Result.failure(
                    ErrorFactory.createError(ErrorCode.READ_FAILURE, "Failed to read event log $eventLogCharacteristic")
                )
            } else {
                // readBytes is the caller's list and is appended in place, so the bytes from every
                // successful read accumulate across recursion and retries.
                readBytes.addAll(notification.toList())
                val isEndMarker = ByteUtils.endsWith(notification, endMarker)
                // The value is parsed with the model's handler. When it holds no EventEntry, the
                // index falls back to -1. With maximumIndex 50, a last event index of 50 stops
                // reading, while a value with no entries only stops it if maximumIndex is at most
                // -1.
                val isFullIndex =
                    (model.toLockHandler(notification).events.lastOrNull() as? EventEntry)?.eventIndex ?: -1 >= maximumIndex
                Logger.verbose(
                    message = "readUntilEndMarkerOrDoneWithRetries readBytes: $readBytes isEndMarker=$isEndMarker isFullIndex=$isFullIndex"
                )
                // Either stop condition returns everything gathered so far, not just this value.
                // Otherwise the next read starts with retry 3, which gives each continuation read
                // two attempts, at 3 and 4.
                if (isEndMarker || isFullIndex) {
                    Result.success(readBytes)
                } else {
                    // a failed continuation still yields the bytes read so far
                    readUntilEndMarkerOrDoneWithRetries(
                        3,
                        readBytes,
                        endMarker,
                        maxEventLogSize,
                        maximumIndex,
                    ).recoverCatching { readBytes }
                }
            }
        }
        val mappedResult = result.mapResultToDKError()
        // A success returns at once, so only failures reach the retry logic.
        val error = mappedResult.exceptionOrNull() ?: return mappedResult
        // Retries run while retry is 3 or less, so a call starting at 0 makes at most five reads
        // before it fails.
        return if (retry > 3) {
            Result.failure(error)
        } else {
            readUntilEndMarkerOrDoneWithRetries(
                retry + 1,
                readBytes,
                endMarker,
                maxEventLogSize,
                maximumIndex,
            )
        }
    }
}
