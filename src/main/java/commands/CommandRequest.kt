package commands

import protocol.CommandCode

abstract class CommandRequest(val command: CommandCode) {
    // Frame layout: command byte, payload length, payload bytes.
    fun encode(): ByteArray {
        val commandByte = command.code
        val buffer = this.payload
        // The length goes in one byte, so payloads longer than 255 bytes get a truncated length.
        return byteArrayOf(commandByte, buffer.size.toByte()) + buffer
    }

    abstract val payload: ByteArray
}
