/*
 * Wraps a Connection and forwards every call to it unchanged, adding a side effect only to send.
 * Results of lock and unlock commands are reported to the remote repository, and other commands
 * are just logged. Commands sent through sendArray go straight to the wrapped connection, so they
 * are neither reported nor logged here.
 */
package com.tallevo.ble.connection.decorators

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble2.LockAction
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult

open class ReportOperationDecorator(private val connection: Connection) : Connection {

    private val TAG = ReportOperationDecorator::class.java.simpleName

    override suspend fun open(): AuResult<LockPosition> {
        return connection.open()
    }

    override suspend fun close() {
        return connection.close()
    }

    override suspend fun send(command: Command): AuResult<*> {
        val result = connection.send(command)

        if (command !is Command.Lock && command != Command.Unlock) {
            Log.d(TAG, "Send command $command")
            return result
        } else {
            // The cast is unchecked, so a lock or unlock result is assumed to carry a LockAction;
            // the original result is returned either way.
            val lockAction = result as AuResult<LockAction>
            sendReport(lockAction)
        }
        return result
    }

    override suspend fun sendArray(commands: Array<Command>): AuResult<out Map<Command, AuResult<*>>> {
        return connection.sendArray(commands)
    }

    override val lock: Lock
        get() = connection.lock

    override val isConnected: Boolean
        get() = connection.isConnected

    /**
     * Only a success is reported, tagged with the wrapped connection's lock; a failure is logged
     * and otherwise ignored.
     */
    private suspend fun sendReport(result: AuResult<LockAction>) {
        if (result is AuResult.Success) {
            val lockAction: LockAction = result.value
            August.remoteRepo.logLockOperation(connection.lock, lockAction)
        } else if (result is AuResult.Failure) {
            Log.e(TAG, "send Report to log lock Operation failure")
        }
    }
}
