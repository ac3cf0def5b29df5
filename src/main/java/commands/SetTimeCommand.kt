package commands

import codec.longToBytes
import protocol.CommandCode

/** Sets a lock's clock: the time in epoch seconds, four bytes. */
class SetTimeCommand(private val epochSeconds: Long) : DataCommandRequest(CommandCode.SetTime) {
    override val payload: ByteArray
        get() = longToBytes(epochSeconds)
}
