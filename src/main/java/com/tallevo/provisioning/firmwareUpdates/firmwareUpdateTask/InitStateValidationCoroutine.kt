/*
 * Brings the lock's firmware transfer to a known starting point, based on the progress state it
 * reported, before any image data is sent. IDLE, PAUSED, ABORTED, SIGNATURE_TRANSFER and VERIFIED
 * need no action. DATA_TRANSFER consumes bytes from the image stream, and TRANSFER_COMPLETE fails.
 * Every other state sends the OTA abort command and then reloads task.progress from a new query.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.getOrElse
import com.tallevo.network.getOrThrow
import com.tallevo.proto.JovianOtaProtocol
import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask.ProgressState
import kotlinx.coroutines.CoroutineScope
import java.io.DataInputStream

internal class InitStateValidationCoroutine(
    private val state: ProgressState,
    private val dataStream: DataInputStream,
    private val task: EuropaFirmwareUpdateTask
): suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        when (state) {
            ProgressState.IDLE,
            ProgressState.PAUSED,
            ProgressState.ABORTED,
            ProgressState.SIGNATURE_TRANSFER,
            ProgressState.VERIFIED -> return Unit
            // Returns the count that skipBytes actually skipped, which is fewer than 11 if the
            // stream ends first, and never reaches the progress query below.
            ProgressState.DATA_TRANSFER -> return dataStream.skipBytes(11)
            // Thrown to the caller without sending an abort or refreshing task.progress.
            ProgressState.TRANSFER_COMPLETE -> throw IllegalStateException("Unfinished state: $state")
            else -> {
                // Abort the pending transfer, then re-read the lock's progress
                task.lockConnection.firmwareUpdateCommands(
                    Command.sendJovianCommandAndWait(JovianOtaProtocol.Commands.ABORT)
                ).getOrElse()
            }
        }
        // Only the else branch reaches this line; a failed query throws here, so task.progress is
        // overwritten only with a successful result.
        task.progress = task.queryProgress().getOrThrow()
        return Unit
    }
}
