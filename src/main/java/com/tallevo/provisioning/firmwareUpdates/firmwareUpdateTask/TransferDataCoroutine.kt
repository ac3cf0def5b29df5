/*
 * Sends one chunk of image bytes to the lock and returns the first non-null data status. The
 * command's result is cast to DataStatus and stored in task.dataStatusFlow. The call then suspends
 * on that flow until TransferDataStatusCheck accepts a value.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.getOrElse
import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask.DataStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.jvm.internal.Ref

internal class TransferDataCoroutine(
    private val transferFwAttempt: Int,
    private val totalBytesSent: Ref.IntRef,
    private val task: EuropaFirmwareUpdateTask,
    private val chunkBytes: ByteArray
): suspend (CoroutineScope) -> EuropaFirmwareUpdateTask.DataStatus? {
    override suspend fun invoke(scope: CoroutineScope): DataStatus? {
        // The cast throws ClassCastException if the result is not a DataStatus; setting
        // little-endian order changes how the buffer reads multi-byte values, not the wrapped
        // bytes.
        task.dataStatusFlow.value = task.lockConnection.firmwareUpdateCommands(
            Command.sendJovianPayload(
                ByteBuffer.wrap(chunkBytes).order(ByteOrder.LITTLE_ENDIAN)
            ),
        ).getOrElse() as DataStatus

        // Returns at once if the value just stored is non-null, otherwise waits for another writer
        // to publish one.
        return task.dataStatusFlow.first(
            TransferDataStatusCheck()
        )
    }
}
