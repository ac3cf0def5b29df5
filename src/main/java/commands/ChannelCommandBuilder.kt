package commands

/** The command that opens a lock's secure channel with the stored secure key. */
interface ChannelCommandBuilder {
    fun buildOpenSecureChannel(deviceId: String, value: Long): ByteArray
}
