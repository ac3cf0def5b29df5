package app.ble.lock

import commands.ChannelCommandBuilder
import commands.CommandRequest

/** Builds the frames of a secure session: opening the channel, and commands encrypted for it. */
interface CommandBuildable : ChannelCommandBuilder {
    fun encryptedCommand(deviceId: String, command: CommandRequest): ByteArray
}
