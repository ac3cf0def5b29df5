package com.tallevo.ble.connection.supporting

/**
 * A command that runs as the command it wraps; the connection executes the innermost one.
 */
interface CommandWrapper {
    val command: Command
}
