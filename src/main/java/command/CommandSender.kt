package command

/** Sends one fixed command to a lock on its secure session (the Unite latch command of BleCommandSender). */
interface CommandSender {
    suspend fun sendCommand(): Result<Unit>
}
