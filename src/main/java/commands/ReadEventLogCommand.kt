package commands

import protocol.CommandCode

/**
 * Asks the lock for its event log entries [from]..[to]: both indices as unsigned 16-bit values,
 * little-endian, as the records carry them (this project's own layout). The lock then serves them on
 * its event log characteristic, ending with the end marker record.
 */
class ReadEventLogCommand(private val from: Int, private val to: Int) : DataCommandRequest(CommandCode.ReadEventLog) {
    override val payload: ByteArray
        get() = byteArrayOf(from.toByte(), (from shr 8).toByte(), to.toByte(), (to shr 8).toByte())
}
