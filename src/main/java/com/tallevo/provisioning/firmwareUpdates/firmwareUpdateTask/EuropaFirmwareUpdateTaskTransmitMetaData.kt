/*
 * Reads the image header from the stream and sends it to the lock as a DOWNLOAD command, together
 * with the command byte and the image size. The lock replies with JSON. If its status is
 * INVALID_COMMAND, the code sends ABORT and then throws.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.getOrElse
import com.tallevo.network.getOrThrow
import com.tallevo.proto.EuropaOtaProtocol
import com.tallevo.proto.JovianOtaProtocol
import java.io.DataInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

private suspend fun EuropaFirmwareUpdateTask.transmitMetaData(stream: DataInputStream, firmwareImageHeader: ByteArray, imageSize: Int) {
        // Fills the whole header array, or throws EOFException if the stream ends first.
        stream.readFully(firmwareImageHeader)
        // The layout is one command byte, then the four-byte little-endian size, then the header.
        // A header longer than 11 bytes overflows the 16-byte buffer, and a shorter one leaves
        // zero bytes at the end.
        val payloadByteBuffer = ByteBuffer
            .allocate(16)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(JovianOtaProtocol.Commands.DOWNLOAD.getByteValue())
            .putInt(imageSize)
            .put(firmwareImageHeader)
        val command =
            Command.sendJovianCommandWithBytePayload(
                JovianOtaProtocol.Commands.DOWNLOAD,
                payloadByteBuffer
            )
        val result = lockConnection.firmwareUpdateCommands(command)
        val response = result.getOrThrow() as JSONObject
        // A reply with no status field is read as 0.
        if (EuropaOtaProtocol.Status.INVALID_COMMAND.isEqualTo(
                response.optInt(
                    "status",
                    0
                )
            )
        ) {
            // The lock answered "Invalid command": abort the download before failing.
            lockConnection.send(Command.sendJovianCommandAndWait(JovianOtaProtocol.Commands.ABORT)).getOrElse()
            error("Lock responded \"Invalid Command\" in response to ${JovianOtaProtocol.Commands.PREPARE_DOWNLOAD.name}")
        }
    }
