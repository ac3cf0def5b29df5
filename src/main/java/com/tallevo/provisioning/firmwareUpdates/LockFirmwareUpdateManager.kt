/*
 * Drives over-the-air firmware updates for one lock over Bluetooth. For each chip it downloads the
 * binary from the remote repo, streams it to the lock, and then finishes, reboots and verifies the
 * result. The public performFwUpdates runs the per-chip flows and merges them into one stream of
 * FirmwareUpdateState, forwarding transfer progress and recording each finalized chip's target
 * version. Once every chip has finalized, it sends the finish command, closes the connection,
 * rescans until the lock reappears and asks checkForFirmwareUpdates whether an update is still
 * needed. checkForFirmwareUpdates also caches the lock capabilities that every transfer needs, so
 * it must succeed before an update starts.
 */
package com.tallevo.provisioning.firmwareUpdates

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble.connection.synchronizers.FirmwareUpdateInfoResponse.FirmwareUpdateInfo
import com.tallevo.data.RemoteDataRepo
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.network.getOrElse
import com.tallevo.network.getOrThrow
import com.tallevo.proto.JovianOtaProtocol
import com.tallevo.provisioning.ProvisioningManagerResult
import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask
import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.IFirmwareUpdateTask
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.tallevo.util.LockUtil
import com.tallevo.util.orDefault
import java.io.ByteArrayInputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withTimeout

/**
 * The lockConnection property is only used by checkForFirmwareUpdates to connect. The update flows
 * use the connection passed to them instead.
 */
class LockFirmwareUpdateManager(
    val lockId: String,
    val lockConnection: LockConnection?
) {
    companion object {
        internal const val TAG: String = "LockFirmwareUpdateManager"
        /**
         * Read from August.remoteRepo when the companion object is first initialized, and shared
         * by every instance.
         */
        private val remoteDataRepo: RemoteDataRepo = August.remoteRepo
        private const val BLE_RECONNECT_TIME: Long = 60000L
        /**
         * Used as the top of an inclusive range, so a chip gets up to four transfer passes, not
         * three.
         */
        internal const val MAX_FW_UPDATE_ATTEMPTS = 3
    }

    /**
     * Set only by checkForFirmwareUpdates when capabilities are returned. While it is null, each
     * transfer pass sends UpdateFailed instead of sending data.
     */
    private var capabilitiesResponse: LockCapabilitiesResponse? = null

    /**
     * Collects the per-chip flows one after another in list order, finishing each before the next
     * starts, and re-emits their states through one channel. The list size is the completion
     * target: finishing, reboot and verification run only in the Finalizing callback that brings
     * serverUpdateMap up to that size.
     */
    suspend fun performFwUpdates(
        fwUpdateInfo: List<FirmwareUpdateInfo>,
        lockConnection: LockConnection
    ): Flow<FirmwareUpdateState> = channelFlow {
        // Maps each chip to its post-update version. Keys are chips, so if two list entries share
        // a chip the map never reaches the list size, and neither Installing nor the finish step
        // happens.
        val serverUpdateMap: MutableMap<String, String> = mutableMapOf()
        fwUpdateInfo.forEach { fw ->
            performFwUpdates(fw, lockConnection)
                .collect {
                    when (it) {
                        is FirmwareUpdateState.Transferring -> {
                            // Progress goes straight through, and returning skips the completion
                            // check below.
                            send(it)
                            return@collect
                        }
                        is FirmwareUpdateState.Finalizing -> {
                            Log.d(
                                TAG,
                                "Installing Firmware Updates"
                            )
                            // Not null here, because the per-chip flow sends UpdateFailed for an
                            // entry lacking a chip or version before any transfer can finalize.
                            val chipSet: String = fw.chip!!
                            var postUpdateVersion: String = fw.updateFwVersion!!
                            // Keeps the text between the first and second underscore: "abc_1.2.3"
                            // gives "1.2.3", "a_b_c" gives "b", and "1.2.3" stays as it is.
                            postUpdateVersion = if (postUpdateVersion.contains("_")) {
                                postUpdateVersion.split("_")[1]
                            } else {
                                postUpdateVersion
                            }
                            serverUpdateMap[chipSet] = postUpdateVersion
                            // Installing goes out once, when the last chip finalizes. With two
                            // chips, the first Finalizing makes the map size 1 and sends nothing.
                            if(fwUpdateInfo.size == serverUpdateMap.size) {
                                Log.d(TAG,"ServerUpdate Map $serverUpdateMap")
                                send(FirmwareUpdateState.Installing)
                            }
                        }

                        is FirmwareUpdateState.Installing -> {
                            // An Installing from the per-chip flow is only logged, because this
                            // manager emits its own Installing above.
                            Log.d(
                                TAG,
                                " Lock Firmware Update State : TransferComplete"
                            )
                            return@collect
                        }

                        else -> {
                            // Any other state, including UpdateFailed from the per-chip flow, is
                            // replaced by this generic error. Collection then goes on with that
                            // chip's flow and with later entries.
                            send(FirmwareUpdateState.UpdateFailed(Error("Illegal Fw Update State")))
                            return@collect
                        }
                    }
                    // Only the Finalizing branch reaches this point, because every other branch
                    // returns from the collector first.
                    if(serverUpdateMap.size == fwUpdateInfo.size) {
                        // Send finish command
                        val command = Command.sendJovianCommandAndWait(JovianOtaProtocol.Commands.FINISH)
                        val fwUpdateCommandResponse = lockConnection.firmwareUpdateCommands(command)
                        fwUpdateCommandResponse.getOrElse()
                        // The lock has to be found again by scanning, and checkForFirmwareUpdates
                        // later opens a new connection through LockUtil.connectToLock.
                        lockConnection.close()

                        Log.d(TAG, "Waiting 120 seconds for lock to reboot after firmware update")

                        // Up to five scans run 5 s apart inside a 120 s limit. The four delays add
                        // only 20 s, so the limit mostly bounds slow scans.
                        val result = try {
                            // Poll for device with timeout - wait until device reappears and meets criteria
                            withTimeout(120_000L) { // 120 seconds
                                val maxRetries = 5
                                val retryDelay = 5000L

                                if (maxRetries < 1) {
                                    return@withTimeout August.provisioningManager.scanNearbyDevices()
                                }

                                var lastResult: ProvisioningManagerResult? = null
                                var lastException: Exception? = null

                                // Each attempt returns at once when the scan map contains this
                                // lockId. Any other result or exception is kept, and the next
                                // attempt runs.
                                repeat(maxRetries) { attempt ->
                                    try {
                                        val scanResult =
                                            August.provisioningManager.scanNearbyDevices()

                                        // Check if the specific lock is found
                                        when (scanResult) {
                                            is ProvisioningManagerResult.SuccessWithRssiMap -> {
                                                if (scanResult.lockIdRssiMap.containsKey(lockId)) {
                                                    return@withTimeout scanResult
                                                }
                                            }

                                            else -> {
                                            }
                                        }

                                        lastResult = scanResult
                                    } catch (e: CancellationException) {
                                        throw e
                                    } catch (e: InterruptedException) {
                                        throw e
                                    } catch (e: Exception) {
                                        Log.e("SDK-Utils", "Cancellation Exception due to $e")
                                        lastException = e
                                    }

                                    // Don't wait after the last attempt
                                    if (attempt < maxRetries - 1 && retryDelay > 0) {
                                        delay(retryDelay)
                                    }
                                }

                                // If no scan matched, this returns the last scan result unless it
                                // was a success without this lock. Otherwise it throws the last
                                // exception instead.
                                lastResult?.takeUnless { it is ProvisioningManagerResult.SuccessWithRssiMap }
                                    ?: throw lastException.orDefault("Execution failed after $maxRetries attempts")
                            }
                        } catch (e: Exception) {
                            // The failure is sent here, so result becomes null and the check below
                            // returns without sending a second failure.
                            send(
                                FirmwareUpdateState.UpdateFailed(
                                    Error("Timeout waiting for lock to appear after firmware update: ${e.message}")
                                )
                            )
                            null
                        }

                        // Check if the lock was successfully found
                        when (result) {
                            is ProvisioningManagerResult.SuccessWithRssiMap -> {
                            }

                            else -> {
                                // For example, if every scan returns some other
                                // ProvisioningManagerResult, the kept non-null result arrives here
                                // and this message is sent.
                                if (result != null) {
                                    send(FirmwareUpdateState.UpdateFailed(Error("Lock $lockId not found after firmware update")))
                                }
                                return@collect
                            }
                        }

                        // Reconnects and checks the firmware again. Only FirmwareAlreadyUpdated
                        // counts as success, and the map sent then holds a version for every chip.
                        val fwUpdateRequired = checkForFirmwareUpdates()
                        when (fwUpdateRequired) {
                            is AuResult.Failure -> {
                                send(FirmwareUpdateState.UpdateFailed(fwUpdateRequired.error))
                            }

                            is AuResult.Success -> {
                                if (fwUpdateRequired.value == CheckFWUpdateRequiredResult.FirmwareAlreadyUpdated) {
                                    send(FirmwareUpdateState.UpdateSuccess(serverUpdateMap))
                                } else {
                                    send(FirmwareUpdateState.UpdateFailed(Error("Firmware Update still required after update")))
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Emits the states for one chip. It needs an already open connection and never opens one
     * itself.
     */
    private fun performFwUpdates(
        fwUpdateInfo: FirmwareUpdateInfo,
        lockConnection: LockConnection
    ): Flow<FirmwareUpdateState> = channelFlow {
        if (lockConnection.isConnected) {
            if (fwUpdateInfo.chip == null || fwUpdateInfo.updateFwVersion == null) {
                send(FirmwareUpdateState.UpdateFailed(Error("ChipsetInfo is null ")))
                return@channelFlow
            }
            val chipset = fwUpdateInfo.chip!!
            val updateVersion = fwUpdateInfo.updateFwVersion!!

            val fwBinaryCount = MAX_FW_UPDATE_ATTEMPTS
            // The range is inclusive, so this loop runs at most four passes (i = 0, 1, 2, 3),
            // stopping once a transfer finalizes. Each pass downloads the binary again and starts
            // a new transfer.
            for (i in 0..fwBinaryCount) {
                // Set when the transfer emits Finalizing, which ends the pass loop. A pass that
                // ends without it starts another download and transfer.
                var transferred = false
                val getFwUpdateBinary = getFwUpdateBinary(chipset, updateVersion)
                val binary: ByteArray?
                if (getFwUpdateBinary is AuResult.Success) {
                    binary = getFwUpdateBinary.value
                    Log.d(TAG, "Firmware Binary Successfully Downloaded")
                } else {
                    binary = null
                }

                // A failed download ends this chip's flow at once, with no further passes.
                if (getFwUpdateBinary is AuResult.Failure) {
                    send(FirmwareUpdateState.UpdateFailed(Error(getFwUpdateBinary.error.message)))
                    return@channelFlow
                }

                capabilitiesResponse?.let {
                    // Records each chunk size negotiated during the transfer
                    val chunkSizes = ArrayList<Int>()
                    val transferCallback = object : IFirmwareUpdateTask.TransferCallback {
                        override fun onChunkSizeUpdated(chunkSize: Int) {
                            chunkSizes.add(chunkSize)
                        }
                    }
                    // attempt carries the pass number, 0 to 3, into the transfer task.
                    EuropaFirmwareUpdateTask(lockId, lockConnection, it)
                        .transferFirmwareImage(
                            firmwareImage = ByteArrayInputStream(binary),
                            imageSize = binary!!.size,
                            attempt = i,
                            callback = transferCallback
                        ).collect {
                            if (it is FirmwareUpdateState.Finalizing) transferred = true
                            send(it)
                        }
                } ?: send(FirmwareUpdateState.UpdateFailed(Error("Lock Capabilities is Null for Lock $lockId")))
                // When no pass finalizes, including when capabilities are null, the loop runs
                // again. A missing capabilities response therefore downloads the binary and sends
                // UpdateFailed on each of the four passes.
                if (transferred) break
            }
        }
        else {
            // A closed connection gets a single failure, and no download is attempted.
            Log.e(TAG, "Lock Connection is not Open for Lock $lockId")
            send(FirmwareUpdateState.UpdateFailed(Error("Error : Lock Connection is not Open for Lock $lockId")))
        }
    }

    /**
     * Builds a failure with the BLUETOOTH_STATE_CLOSED code but does not send it. The logged
     * message names the lock, while the exception message does not.
     */
    private fun bluetoothStateError(): AuResult.Failure {
        val errorMessage = "Error Updating Fw Bluetooth Connection is Closed for LockId $lockId"
        Log.e(TAG, errorMessage)
        return AuResult.Failure(
            AugustInternalOperationException(
                AugustInternalOperationException.InternalOperationErrorCode.BLUETOOTH_STATE_CLOSED,
                "Error Updating the Firmware in Pre Setup due to Lock Connection Failure"
            )
        )
    }

    /**
     * Downloads one chip's binary for the given version and turns the returned value into bytes
     * with bytes(). On failure, the repo's error is kept but wrapped in a new Failure.
     */
    internal suspend fun getFwUpdateBinary(chipset: String, updateVersion: String): AuResult<ByteArray> {
        val result = remoteDataRepo.getLockFirmwareBinary(
            lockId,
            chipset,
            updateVersion,
        )
        return when (result) {
            is AuResult.Success -> {
                AuResult.Success(result.value.bytes())
            }

            is AuResult.Failure -> {
                Log.d(TAG, "Error fetching GetFwUpdateBinary ")
                AuResult.Failure(result.error)
            }
        }
    }

    /**
     * Connects using the constructor's lockConnection, fetches capabilities by lockId, caches them
     * and runs CheckFirmwareUpdateRequired. A failed connection (thrown by getOrThrow), null
     * capabilities, a null check result and any other exception all come back as AuResult.Failure
     * rather than being thrown.
     */
    suspend fun checkForFirmwareUpdates(): AuResult<CheckFWUpdateRequiredResult> = try {
        val connection = LockUtil.connectToLock(lockId, lockConnection).getOrThrow()
        val jsonRsp = LockCapabilitiesUtil.getLockCapabilities(
            CapabilitiesInput(
                serialNumber = null,
                lockId = lockId
            )
        )

        val result =
            if (jsonRsp != null) {
                // Cached before the check runs, so later transfer passes have capabilities even
                // when the check itself fails.
                capabilitiesResponse = jsonRsp
                CheckFirmwareUpdateRequired(
                    lockConnection = connection,
                    lockId = lockId,
                    lockCapabilitiesResponse = jsonRsp
                ).checkForFwUpdates() ?: AuResult.Failure(
                    Throwable("Lock capabilities is null for lock $lockId")
                )
            } else {
                AuResult.Failure(
                    Throwable("Lock capabilities is null for lock $lockId")
                )
            }
        result
    } catch (t: Exception) {
        Log.e(TAG, "Error Updating FW for Lock $lockId due to $t")
        AuResult.Failure(t)
    }
}
