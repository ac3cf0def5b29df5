/*
 * Runs an over-the-air firmware update on a lock through its LockConnection, as a state machine
 * driven by the progress state the lock reports. transferFirmwareImage returns a channel flow that
 * reads the lock's progress, then loops: each state runs one step, names the next state, and the
 * lock is polled again before the next pass. The steps are prepare, send the metadata with
 * DOWNLOAD, stream the body in chunks while tracking a CRC32, compare CRCs, send the signature,
 * and verify. The image stream is read strictly in order (metadata, body, signature), so each step
 * must consume exactly its share. Progress, completion and errors reach the caller as
 * FirmwareUpdateState values on the flow.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import android.os.Build
import android.text.format.DateUtils
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble.connection.supporting.Command.sendJovianCommandAndWait
import com.tallevo.ble.connection.supporting.Command.sendJovianCommandWithBytePayload
import com.tallevo.ble2.AugustBluetoothManager
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.network.getOrElse
import com.tallevo.network.getOrThrow
import com.tallevo.proto.EuropaOtaProtocol
import com.tallevo.proto.JovianOtaProtocol.Commands
import com.tallevo.provisioning.firmwareUpdates.FirmwareUpdateState
import com.tallevo.util.awaitWithTimeoutOrNull
import java.io.DataInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import java.util.zip.CRC32
import java.util.zip.Checksum
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import unnamed.Chipset
import unnamed.ChipsetIndex

/**
 * @exclude
 */
class EuropaFirmwareUpdateTask(
    val lockID: String,
    val lockConnection: LockConnection,
    val lockCapabilitiesResponse: LockCapabilitiesResponse
) : IFirmwareUpdateTask {

    /**
     * States from the lock indicating the current state of in-progress FW updates
     */
    enum class ProgressState(val code: Int) {
        IDLE(0),
        READY_FOR_DOWNLOAD(1),
        DATA_TRANSFER(2),
        VERIFIED(3),
        ABORTED(4),
        PAUSED(5),
        PAUSED_VERIFIED(6),
        SIGNATURE_TRANSFER(7),
        TRANSFER_COMPLETE(8),
        INVALID_COMMAND(11),
        BATTERY_LOW(22),
        /**
         * Code -1 is listed, so fromCode(-1) yields UNKNOWN rather than null.
         */
        UNKNOWN(-1);

        companion object {
            /**
             * Linear scan over the entries; any code not listed (for example 9) returns null,
             * which queryProgress turns into a failure through its non-null assertion.
             */
            fun fromCode(value: Int): ProgressState? {
                for (state in ProgressState.values()) {
                    if (state.code == value) {
                        return state
                    }
                }
                return null
            }
        }
    }

    /**
     * Statuses returned by the lock in response to Metadata or chunk transfer.
     */
    enum class DataStatus(val code: Int) {
        OK(0),
        ILLEGAL_STATE(3),
        INVALID_IMAGE(5),
        MORE_DATA(7),
        TOO_MUCH_DATA(13),
        UNKNOWN(-1);

        companion object {
            /**
             * Same lookup as ProgressState.fromCode: unlisted codes give null.
             */
            fun fromCode(value: Int): DataStatus? {
                for (status in DataStatus.values()) {
                    if (status.code == value) {
                        return status
                    }
                }
                return null
            }
        }
    }

    /**
     * Last progress read from the lock; set once before the state loop and again after every pass
     * of it.
     */
    internal var progress: ProgressResponse? = null

    /**
     * Progress reported by the lock in response to GET_PROGRESS.
     */
    data class ProgressResponse(
        val state: ProgressState,
        val major: Int? = null,
        val minor: Int? = null,
        val patch: Int? = null,
        val sentBytes: Int? = null,
        val receivedBodyCrc: Long? = null
    )

    /**
     * Replays the latest response to new collectors; the state loop waits on it, with a timeout,
     * for a state other than IDLE.
     */
    private val progressResponseFlow = MutableSharedFlow<ProgressResponse>(replay = 1)

    // Status reported by the lock for the last written chunk; cleared before each write
    internal val dataStatusFlow = MutableStateFlow<DataStatus?>(null)

    /**
     * Step to take toward the lock if an update is cancelled while it is in a given state.
     */
    private enum class CancellationAction {
        NONE, SEND_PAUSE, SEND_ABORT, SEND_FINISH, DISCONNECT, UNKNOWN
    }

    /**
     * Transfers in progress map to pause so they can be resumed, pre-transfer and error states to
     * abort, VERIFIED to finish and TRANSFER_COMPLETE to disconnect; idle, paused, aborted and
     * unknown states need nothing.
     */
    private val ProgressState.cancellationAction: CancellationAction
        get() = when (this) {
            ProgressState.IDLE,
            ProgressState.PAUSED,
            ProgressState.ABORTED,
            ProgressState.PAUSED_VERIFIED -> CancellationAction.NONE
            ProgressState.READY_FOR_DOWNLOAD,
            ProgressState.INVALID_COMMAND,
            ProgressState.BATTERY_LOW -> CancellationAction.SEND_ABORT
            ProgressState.DATA_TRANSFER,
            ProgressState.SIGNATURE_TRANSFER -> CancellationAction.SEND_PAUSE
            ProgressState.VERIFIED -> CancellationAction.SEND_FINISH
            ProgressState.TRANSFER_COMPLETE -> CancellationAction.DISCONNECT
            ProgressState.UNKNOWN -> CancellationAction.NONE
        }

    /**
     * Sends GET_PROGRESS and builds a ProgressResponse from the JSON reply. Missing fields default
     * to 0, so every field comes back non-null from here. Any exception (transport failure, a
     * non-JSON reply, an unlisted status code) is returned as a Failure instead of thrown.
     */
    internal suspend fun queryProgress(): AuResult<ProgressResponse> {
        return try {
            val json = lockConnection.firmwareUpdateCommands(
                sendJovianCommandAndWait(Commands.GET_PROGRESS)
            ).getOrThrow() as JSONObject
            // A missing status defaults to 0, which maps to IDLE.
            val progressResponse = ProgressResponse(
                ProgressState.fromCode(json.optInt("status", 0))!!,
                json.optInt("major", 0),
                json.optInt("minor", 0),
                json.optInt("patch", 0),
                json.optInt("sent_bytes", 0),
                json.optLong("part_crc", 0L)
            )
            AuResult.Success(progressResponse)
        } catch (e: Exception) {
            AuResult.Failure(e)
        }
    }

    /**
     * Polls the lock every 333 ms until its state differs from oldState, returning the last
     * response once attempts run out; with the default 50 that is at most 49 delays, about 16.3 s.
     * A failed query yields null, which counts as a change and is returned at once.
     */
    private suspend fun queryProgressUntilChanged(
        oldState: ProgressState,
        attempts: Int = 50
    ): ProgressResponse? {
        for (n in 1..attempts) {
            val progressResponse = queryProgress().getOrElse()
            if (progressResponse?.state != oldState || n == attempts) {
                return progressResponse
            }
            // A lock still ABORTED on the fifth poll is returned early, after about 1.3 s, instead
            // of waiting out all attempts.
            if (progressResponse.state == ProgressState.ABORTED && n == 5) {
                return progressResponse
            }
            delay(333)
        }
        // Reached only when attempts is below 1, since the last pass of the loop always returns.
        throw IllegalStateException("Unexpected")
    }

    /**
     * Reads the first 11 bytes of the image and sends them with the DOWNLOAD command, so the
     * stream must still be at its start when this runs.
     */
    private suspend fun transmitMetaData(
        firmwareImage: DataInputStream,
        firmwareImageSize: Int
    ) {
        val metaData = ByteArray(METADATA_SIZE)
        withContext(Dispatchers.IO) {
            // A single read is used, so a stream that returns fewer than 11 bytes at once fails
            // here even if more data follows.
            firmwareImage.read(metaData).let { bytesRead ->
                if (bytesRead != METADATA_SIZE) {
                    throw IllegalArgumentException("Invalid Image Size: Missing header data.")
                }
            }

            // The metadata goes with the DOWNLOAD command: its byte, the image size (4 bytes, little
            // endian), then the 11 metadata bytes.
            lockConnection.firmwareUpdateCommands(sendJovianCommandWithBytePayload(
                Commands.DOWNLOAD,
                ByteBuffer.allocate(1 + 4 + METADATA_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .put(Commands.DOWNLOAD.byteValue).putInt(firmwareImageSize).put(metaData)
            )).getOrThrow()
        }
    }

    /**
     * Streams the image body to the lock chunk by chunk, updating the shared checksum with each
     * chunk and reporting the running byte count through onProgressUpdate.
     */
    private suspend fun transferData(
        checksum: Checksum,
        firmwareImage: DataInputStream,
        initialProgressResponse: ProgressResponse,
        attempt: Int,
        firmwareImageSize: Int,
        chunkSize: Int,
        onProgressUpdate: suspend (Int) -> Unit
    ) {
        // Caps reading at the body length. For imageSize 1000 the body is 925 bytes, which
        // together with the 11 metadata bytes read before and the 64 signature bytes read after
        // adds up to 1000.
        val imageBodyInputStream = LimitedInputStream(firmwareImage, (firmwareImageSize - 75).toLong())

        val receivedBodyCrc = initialProgressResponse.receivedBodyCrc ?: 0L
        val sentBytes = initialProgressResponse.sentBytes ?: 0
        // On resume, the bytes the lock already holds are read through the checksum. This both
        // skips them in the stream and rebuilds the CRC, which must equal the lock's part CRC
        // before any new data is sent.
        if (sentBytes > 0) {
            val actual = update(checksum, imageBodyInputStream, sentBytes)
            if (actual != receivedBodyCrc) {
                val errorMessage =
                    "Checksum doesn't match: actual=${checksum.value} due to CHECKSUM_MISMATCH, received=$receivedBodyCrc"
                // The lock is told to abort before the mismatch is thrown; a failure of that abort
                // is ignored.
                lockConnection.send(sendJovianCommandAndWait(Commands.ABORT)).getOrElse()
                throw IllegalStateException(errorMessage)
            }
        }

        // Progress counts the metadata as sent: resuming with 500 body bytes starts the count at
        // 511.
        var bytesSoFar = sentBytes + METADATA_SIZE
        val transferStartTime = System.currentTimeMillis()
        onProgressUpdate(bytesSoFar)
        try {
            val chunk = ByteArray(chunkSize)
            var nextProgressCheckTime = 0L
            var chunkLength: Int

            // Each read returns up to chunkSize bytes; the last chunk may be shorter.
            while (imageBodyInputStream.read(chunk).also { chunkLength = it } != -1) {
                // Clear the previous chunk's status before writing the next one
                dataStatusFlow.value = null
                // Copies only the bytes read, so a short final chunk is not padded with stale
                // bytes from the previous one.
                val subsetChunk = chunk.copyOf(chunkLength)
                // The checksum takes the chunk before it is sent, so it matches what the lock
                // should have received once the status comes back OK.
                checksum.update(subsetChunk, 0, subsetChunk.size)
                // The write and the wait for its status together must finish within 5 s, or the
                // timeout exception ends the transfer.
                withTimeout(DATA_STATUS_TIMEOUT_MILLIS) {
                    dataStatusFlow.value = lockConnection.firmwareUpdateCommands(Command.sendJovianPayload(
                        ByteBuffer.wrap(subsetChunk).order(ByteOrder.LITTLE_ENDIAN)
                    )).getOrThrow() as DataStatus

                    if (FAKE_TRANSFER_ERROR && (bytesSoFar > 60000)) {
                        throw IllegalStateException("Fake transfer error")
                    }
                    // Only OK lets the transfer go on; any other status stops it with an
                    // exception.
                    when (val status = dataStatusFlow.filterNotNull().first()) {
                        DataStatus.OK -> Unit
                        DataStatus.TOO_MUCH_DATA -> throw IllegalStateException("Writing too much data: $status")
                        else -> throw IllegalStateException("Unexpected data status: $status")
                    }
                }
                bytesSoFar += chunkLength

                onProgressUpdate(bytesSoFar)

                // Compares the local CRC with the lock's part CRC at most once every 20 s; because
                // the next-check time starts at 0, the first chunk always triggers a check.
                if (System.currentTimeMillis() > nextProgressCheckTime) {
                    val progressCheckResponse = queryProgress().getOrThrow()
                    if (progressCheckResponse.receivedBodyCrc == null) {
                        Log.w("SDK-Utils", "Can't verify checksum because receivedBodyCrc is null - $progressCheckResponse")
                        throw Throwable("ReceivedBodyCrc is null: Disconnect BLE")
                    }
                    // A mismatch sends ABORT, ignoring any failure of that command, and then
                    // throws.
                    if (checksum.value != progressCheckResponse.receivedBodyCrc) {
                        lockConnection.firmwareUpdateCommands(
                            sendJovianCommandAndWait(Commands.ABORT)
                        ).getOrElse()
                        throw IllegalStateException("Checksum doesn't match:CHECKSUM_MISMATCH: actual=${checksum.value}, received=${progressCheckResponse.receivedBodyCrc}")
                    }
                    nextProgressCheckTime = System.currentTimeMillis() + PROGRESS_CRC_CHECK_INTERVAL_MILLIS
                }

            }
        } finally {
            // Runs on success and on failure, so every transfer attempt is logged with its byte
            // range and duration.
            val transferMillis = System.currentTimeMillis() - transferStartTime
            // Counts only the bytes sent in this call, leaving out metadata and resumed bytes,
            // divided by the elapsed whole seconds.
            val transferSpeed = ((bytesSoFar - METADATA_SIZE - sentBytes).toDouble() / (transferMillis / 1000)).toInt()
            Log.i(
                "SDK-Utils",
                "Firmware image body transfer finished. Bytes: ${sentBytes + METADATA_SIZE}-${bytesSoFar}, chunkSize: $chunkSize, duration: ${
                    DateUtils.formatElapsedTime(
                        transferMillis / 1000
                    )
                }, speed: $transferSpeed B/s"
            )
        }
    }

    /**
     * A DLG primary chipset always gets 100-byte chunks. Otherwise the first attempt uses 512, and
     * retries keep 512 only on devices whose manufacturer is exactly "Google"; other devices drop
     * to 100.
     */
    private fun getMaxChunkSize(attempt: Int): Int {
        if (convertToChipSetMap()[ChipsetIndex.PRIMARY] == Chipset.DLG) return MIN_CHUNK_SIZE

        if (attempt == 1) {
            return MAX_CHUNK_SIZE
        }
        return if (Build.MANUFACTURER == "Google") {
            MAX_CHUNK_SIZE
        } else {
            MIN_CHUNK_SIZE
        }
    }

    /**
     * Asks the lock to abort; a failure of the command itself is ignored so the caller can go on
     * to throw its own error.
     */
    private suspend fun abortFWUpdateDueToError() {
        lockConnection.firmwareUpdateCommands(
            sendJovianCommandAndWait(Commands.ABORT)
        ).getOrElse()
    }

    /**
     * Reads at most length bytes from the stream into the checksum in 16 KB blocks, consuming
     * them. It returns the checksum's cumulative value, which includes any earlier updates to the
     * same checksum.
     */
    private fun update(checksum: Checksum, inputStream: InputStream, length: Int): Long {
        val imageBodyInputStream = LimitedInputStream(inputStream, length.toLong())

        val b = ByteArray(16 * 1024)
        var cnt = 0
        while (imageBodyInputStream.read(b).also { cnt = it } != -1) {
            checksum.update(b, 0, cnt)
        }
        return checksum.value
    }

    /**
     * Turns the capability response's chipset entries into typed keys and values. It throws if the
     * chipset list is null or if any key or chipset name does not match a known enum entry.
     */
    private fun convertToChipSetMap(): Map<ChipsetIndex, Chipset> {
        return lockCapabilitiesResponse.run {
            chipSets?.map { entry ->
                val chipsetPosition = ChipsetIndex.values().find { it.key == entry.key }!!
                val chipset = Chipset.values().find { it.chipsetName == entry.value }!!
                chipsetPosition to chipset
            }?.toMap()
        }!!
    }

    /**
     * Sends VERIFY with a 5-byte payload: the command byte, then the CRC as 4 little-endian bytes.
     * A CRC32 value fits in 32 bits, so toInt keeps every bit.
     */
    private suspend fun sendVerify(crcValue: Long) {
        val request = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put(Commands.VERIFY.byteValue).putInt(crcValue.toInt())

        val response = lockConnection.firmwareUpdateCommands(sendJovianCommandWithBytePayload(
            Commands.VERIFY,
            request
        ))
        val statusCode = (response.getOrThrow() as JSONObject).optInt("status", 0)
        Log.d("SDK-Utils", "Response Status : $statusCode")
        // Only INVALID_COMMAND is treated as a failure; it aborts the update and throws, and any
        // other status is accepted.
        if (EuropaOtaProtocol.Status.INVALID_COMMAND.isEqualTo(statusCode)) {
            lockConnection.send(
                sendJovianCommandAndWait(Commands.ABORT)
            ).getOrElse()
            throw IllegalStateException("Lock responded \"Invalid Command\" in response to ${Commands.VERIFY.name}")
        }

    }

    /**
     * Reads the 64 signature bytes that follow the body and sends them as a raw payload, so the
     * stream must already be past the whole body.
     */
    private suspend fun transferSignature(firmwareImage: DataInputStream) {
        val signatureBytes = ByteArray(SIGNATURE_SIZE)
        Log.d("SDK-Utils", "Transfer Signature Method")
        withContext(Dispatchers.IO) {
            // A single short read fails the update with the expected and actual byte counts.
            firmwareImage.read(signatureBytes).let { bytesRead ->
                if (bytesRead != SIGNATURE_SIZE) {
                    throw IllegalArgumentException("Invalid Image Size: Missing signature data. Expected: $SIGNATURE_SIZE, read: $bytesRead")
                }
            }
            lockConnection.firmwareUpdateCommands(Command.sendJovianPayload(
                ByteBuffer.wrap(signatureBytes).order(ByteOrder.LITTLE_ENDIAN)
            )).getOrThrow()
        }
    }

    /**
     * Sends PREPARE_DOWNLOAD; an INVALID_COMMAND status makes it send ABORT and throw, and other
     * statuses let the loop move on to READY_FOR_DOWNLOAD.
     */
    private suspend fun prepareDownload() {
        (lockConnection.firmwareUpdateCommands(
            sendJovianCommandAndWait(Commands.PREPARE_DOWNLOAD)
        ).getOrThrow() as JSONObject).let { json ->
            val statusCode = json.optInt("status", 0)
            if (EuropaOtaProtocol.Status.INVALID_COMMAND.isEqualTo(statusCode)) {
                lockConnection.send(
                    sendJovianCommandAndWait(Commands.ABORT)
                ).getOrElse()
                throw IllegalStateException("Lock responded \"Invalid Command\" in response to ${Commands.PREPARE_DOWNLOAD.name}")
            }
        }
    }

    /**
     * Positions the stream to match a lock that already holds the metadata, so that later steps
     * read from the body.
     */
    private suspend fun initStateValidation(
        firmwareImage: DataInputStream,
        progressState: ProgressState
    ) {
        withContext(Dispatchers.IO) {
            // The image body follows the metadata, so the metadata is consumed when the lock is already past it
            if (progressState == ProgressState.DATA_TRANSFER ||
                progressState == ProgressState.SIGNATURE_TRANSFER ||
                progressState == ProgressState.TRANSFER_COMPLETE
            ) {
                val metaDataSnapShot = ByteArray(METADATA_SIZE)

                // If the image is too short to hold the metadata, the lock is told to abort before
                // the error is thrown.
                firmwareImage.read(metaDataSnapShot).also { metaDataCount ->
                    if (metaDataCount != METADATA_SIZE) {
                        val errorMessage =
                            "The firmware image is too small, it did not have enough data for meta data."
                        Log.e("SDK-Utils", errorMessage)
                        abortFWUpdateDueToError()
                        throw IllegalStateException(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * Asks for an MTU large enough for one chunk plus 5 bytes of packet overhead and returns the
     * MTU that was negotiated.
     */
    private suspend fun requestMtu(chunkSize: Int): Int {
        return AugustBluetoothManager.getInstance().setMTUAndWait(chunkSize + BLE_PACKET_OVERHEAD)
    }

    override suspend fun transferFirmwareImage(
        firmwareImage: InputStream,
        imageSize: Int,
        attempt: Int,
        callback: IFirmwareUpdateTask.TransferCallback?
    ): Flow<FirmwareUpdateState> = channelFlow {
        try {

            if (!lockConnection.isConnected) {
                send(FirmwareUpdateState.UpdateFailed(Error("Bluetooth is not connected to the Lock $lockID")))
                return@channelFlow
            }
            Log.d("SDK-Utils", "Transferring Firmware Updates Started")
            val maxChunkSize = getMaxChunkSize(attempt)
            val requestedMtu = requestMtu(maxChunkSize)
            // The chunk must fit the negotiated MTU: with maxChunkSize 512 and an MTU of 185,
            // chunkSize is min(512, 180) = 180.
            var chunkSize = min(maxChunkSize, requestedMtu - BLE_PACKET_OVERHEAD)
            Log.d("SDK-Utils", "mtu : $requestedMtu, maxChunkSize: $maxChunkSize, chunkSize : $chunkSize")
            // Rounds down to a multiple of 4, so the result is always a multiple of 4: 180 stays
            // 180, 182 becomes 180, and 512 stays 512.
            chunkSize = chunkSize - (chunkSize % 4)
            callback?.onChunkSizeUpdated(chunkSize)

            // Remembers the last percent sent, so a Transferring state is emitted only when the
            // whole-number percent changes.
            var lastReportedPercent: Int? = null
            // Starts collecting the progress flow inside this flow's scope; the finally block
            // cancels it so the flow can complete.
            progressResponseFlow.onEach { }.launchIn(this)

            // Sets the lock's BLE inactivity timeout to 90 s (90000 ms) before the long transfer
            // starts.
            lockConnection.firmwareUpdateCommands(Command.SendSetParamAndWait("BLE_INACTIVITY_TIMEOUT", TimeUnit.SECONDS.toMillis(90).toInt())).getOrThrow()

            val fwInputStream = DataInputStream(firmwareImage)
            progress = queryProgress().getOrThrow()
            var transferredBodyCrc: Long? = null

            // Ends the flow without emitting a state if no progress is available.
            val initProgress = progress ?: return@channelFlow

            // Ensure the full metadata is read
            initStateValidation(fwInputStream, initProgress.state)

            // Stops here, before any command that changes the lock's state, if the collector has
            // already been cancelled.
            currentCoroutineContext().ensureActive()

            val crc32 = CRC32()
            var nextState = initProgress.state
            var abortedStateCheckAttempts = 0
            var isFinished = false
            while (!isFinished) {
                Log.d("SDK-Utils", "Progress State : $nextState")
                when (nextState) {
                    ProgressState.IDLE -> {
                        prepareDownload()
                        nextState = ProgressState.READY_FOR_DOWNLOAD
                    }
                    // An ABORTED lock is prepared again up to three times; the fourth time it is
                    // seen, the update fails.
                    ProgressState.ABORTED -> {
                        if (abortedStateCheckAttempts >= 3) {
                            throw IllegalStateException("Illegal state for TransferUpdate")
                        }
                        abortedStateCheckAttempts += 1
                        prepareDownload()
                        nextState = ProgressState.READY_FOR_DOWNLOAD
                    }
                    ProgressState.READY_FOR_DOWNLOAD -> {
                        transmitMetaData(
                            fwInputStream,
                            imageSize
                        )
                        nextState = ProgressState.DATA_TRANSFER
                    }
                    ProgressState.VERIFIED -> {
                        Log.d("SDK-Utils", "Firmware Verification Started")
                        send(FirmwareUpdateState.Finalizing)
                        isFinished = true
                    }
                    // The lock holds the metadata already and the stream is still at its start
                    // here, so the 11 bytes are skipped before resuming; a failure of RESUME_OTA
                    // is ignored.
                    ProgressState.PAUSED -> {
                        // Skip the metadata
                        fwInputStream.skipBytes(METADATA_SIZE)
                        lockConnection.firmwareUpdateCommands(
                            sendJovianCommandAndWait(
                                Commands.RESUME_OTA
                            )
                        ).getOrElse()
                        nextState = ProgressState.DATA_TRANSFER
                    }
                    ProgressState.DATA_TRANSFER -> {
                        // The percent includes the metadata: 511 bytes of a 1000-byte image
                        // reports 51.
                        transferData(
                            crc32,
                            fwInputStream,
                            initProgress,
                            attempt,
                            imageSize,
                            chunkSize
                        ) { bytesSoFar: Int ->
                            val percent = if (imageSize > 0) (bytesSoFar.toLong() * 100 / imageSize).toInt() else 0
                            if (percent != lastReportedPercent) {
                                lastReportedPercent = percent
                                send(FirmwareUpdateState.Transferring(percent, imageSize))
                            }
                        }
                        nextState = ProgressState.SIGNATURE_TRANSFER
                        // Saving the body CRC lets the later states skip reading the body again.
                        transferredBodyCrc = crc32.value
                    }
                    ProgressState.TRANSFER_COMPLETE -> {
                        send(FirmwareUpdateState.Installing)

                        // When the loop starts at TRANSFER_COMPLETE, no body was sent in this
                        // call, so its CRC is computed by reading the body from the stream.
                        val crcValue = transferredBodyCrc ?: update(crc32, fwInputStream, imageSize - 75)

                        sendVerify(crcValue)
                        nextState = ProgressState.VERIFIED
                    }
                    ProgressState.SIGNATURE_TRANSFER -> {
                        // When the loop starts in SIGNATURE_TRANSFER, the body CRC is likewise
                        // rebuilt from the stream before it is compared with the lock's value.
                        val actual = transferredBodyCrc ?: update(crc32, fwInputStream, imageSize - 75)
                        val bodyCrc = queryProgress().getOrThrow().receivedBodyCrc
                            ?: throw IllegalStateException("receivedBodyCrc is null")
                        if (bodyCrc != actual) {
                            abortFWUpdateDueToError()
                            throw IllegalStateException(
                                "Checksum doesn't match: CHECKSUM_MISMATCH actual=${actual}, received=${bodyCrc}"
                            )
                        }

                        transferSignature(fwInputStream)
                        // Reports 100% only once the signature has been sent.
                        send(FirmwareUpdateState.Transferring(100, imageSize))
                        nextState = ProgressState.TRANSFER_COMPLETE
                    }
                    // Ends the loop after aborting, without emitting a failure state.
                    ProgressState.INVALID_COMMAND -> {
                        abortFWUpdateDueToError()
                        isFinished = true
                    }
                    ProgressState.BATTERY_LOW -> {
                        abortFWUpdateDueToError()
                        throw IllegalStateException("Lock Battery is too Low to Complete FW Updates")
                    }
                    else -> {
                        abortFWUpdateDueToError()
                        throw IllegalStateException("Error: Unrecognized Progress State ${nextState}")
                    }
                }

                // After each step the lock is polled until its state differs from the one it
                // reported at the start, and the result is stored in progress; the next pass is
                // still driven by nextState.
                val wasState = initProgress.state
                var progressResponse = queryProgressUntilChanged(wasState)
                // If a lock that started PAUSED or READY_FOR_DOWNLOAD reports IDLE, the loop waits
                // up to 10 s for a state other than IDLE and assumes DATA_TRANSFER if none
                // arrives.
                if (progressResponse?.state == ProgressState.IDLE &&
                    (wasState == ProgressState.PAUSED || wasState == ProgressState.READY_FOR_DOWNLOAD)
                ) {
                    progressResponse = progressResponseFlow.awaitWithTimeoutOrNull(PROGRESS_RESPONSE_TIMEOUT_MILLIS) { response ->
                        response.state != ProgressState.IDLE
                    } ?: ProgressResponse(ProgressState.DATA_TRANSFER)
                }
                progress = progressResponse
            }

        } catch (e: Exception) {
            // Exceptions end the update by emitting UpdateFailed instead of propagating to the
            // collector.
            Log.e("SDK-Utils", "Error Updating Firmware for Lock $lockID due to $e")
            send(FirmwareUpdateState.UpdateFailed(e.fillInStackTrace()))
        } finally {
            // Cancels child coroutines such as the progress collector, so the channel flow can
            // finish.
            coroutineContext.cancelChildren()
        }

    }

    companion object {
        private val log = Logger.getLogger("EuropaFirmwareUpdateTask")
        /**
         * Chunk sizes are chosen between these bounds; the final chunk size is also capped by the
         * negotiated MTU and rounded down to a multiple of 4.
         */
        private const val MIN_CHUNK_SIZE = 100
        private const val MAX_CHUNK_SIZE = 512
        private const val BLE_PACKET_OVERHEAD = 5
        /**
         * Byte counts of the metadata that opens the image and the signature that closes it.
         */
        private const val METADATA_SIZE = 11
        private const val SIGNATURE_SIZE = 64
        private const val PAYLOAD_SIZE = 5
        /**
         * Timeouts for the IDLE recovery wait, for the status of one chunk write, and for the
         * interval between CRC checks during the transfer.
         */
        private const val PROGRESS_RESPONSE_TIMEOUT_MILLIS = 10000L
        private const val DATA_STATUS_TIMEOUT_MILLIS = 5000L
        private const val PROGRESS_CRC_CHECK_INTERVAL_MILLIS = 20000L
        private const val FAKE_TRANSFER_ERROR = false
    }

}
