/*
 * Keeps a Connection alive by wrapping it. A successful open starts a loop that sends a NoOp
 * command every 25 seconds, and close stops that loop before closing the wrapped connection. Every
 * other member passes straight through to the wrapped connection. The loop runs in the decorator's
 * own IO scope, so it keeps going after open returns.
 */
package com.tallevo.ble.connection.decorators

import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PersistentConnectionDecorator internal constructor(private val connection: Connection) :
    Connection {

    private val TAG = PersistentConnectionDecorator::class.java.simpleName

    /**
     * Launches the loop and returns at once; each call launches a separate loop.
     */
    private suspend fun startNop() {
        noOpCoroutineScope.launch {
            while (true) {
                Log.d(TAG, "'Sending NoOp command")
                // The send result is ignored; the loop ends only when close cancels the scope's
                // children.
                connection.send(Command.NoOp)
                delay(25000)
            }
        }
    }

    override val lock: Lock
        get() = connection.lock

    override val isConnected: Boolean
        get() = connection.isConnected

    override suspend fun open(): AuResult<LockPosition> {
        val response = connection.open()
        return when (response) {
            is AuResult.Success -> {
                startNop()
                response
            }
            is AuResult.Failure -> {
                Log.e(TAG, "Open connection failure ${response.error}")
                response
            }
        }
    }

    override suspend fun close() {
        // Cancels only the children and keeps the scope alive, so a later open can start the loop
        // again.
        noOpCoroutineScope.coroutineContext.cancelChildren()
        connection.close()
    }

    override suspend fun send(command: Command): AuResult<*> {
        return connection.send(command)
    }

    override suspend fun sendArray(
        commands: Array<Command>
    ): AuResult<Map<Command, AuResult<*>>> {
        return connection.sendArray(commands)
    }

    /**
     * SupervisorJob keeps a failing loop from cancelling the scope, so later opens can still
     * launch new loops.
     */
    private val noOpCoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
