/*
 * Abstract base for command requests that carry a data payload.
 */
package commands

import protocol.CommandCode

abstract class DataCommandRequest(command: CommandCode) : CommandRequest(command)
