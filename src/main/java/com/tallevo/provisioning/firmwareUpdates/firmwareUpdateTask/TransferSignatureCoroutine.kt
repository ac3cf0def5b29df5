/*
 * Reads the image signature from the data stream, sends it to the lock as one payload, and logs
 * the data status that comes back.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.Log
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.getOrThrow
import kotlinx.coroutines.CoroutineScope
import java.io.DataInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class TransferSignatureCoroutine(
    private val dataStream: DataInputStream,
    private val signatureBytes: ByteArray,
    private val task: EuropaFirmwareUpdateTask
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Blocks until signatureBytes is filled and throws EOFException if the stream ends first,
        // so the array's length sets how many bytes are consumed.
        dataStream.readFully(signatureBytes)
        // getOrThrow propagates a failed send, and a result that is not a DataStatus fails the
        // cast.
        val signatureStatus = task.lockConnection.firmwareUpdateCommands(
            Command.sendJovianPayload(
                ByteBuffer.wrap(signatureBytes).order(ByteOrder.LITTLE_ENDIAN)
            )
        ).getOrThrow() as EuropaFirmwareUpdateTask.DataStatus
        Log.d("SDK-Utils", "Signature Byte Status : $signatureStatus")
    }
}
