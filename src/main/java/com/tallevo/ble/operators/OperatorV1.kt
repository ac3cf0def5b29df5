/*
 * Drives a lock over a Connection by sending Command values and turning each reply into a
 * LockPosition result. check parses the lock state from the status JSON payload, while lock and
 * unlock take the commanded position as the new one on success. All three record the outcome in
 * currentPosition, which toggle reads to pick the command to send, querying the lock first only
 * when nothing is cached. Successful lock and unlock results go to sendReport, which uploads them
 * through the remote repository only when shouldUploadLogs is set.
 */
package com.tallevo.ble.operators

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.ble2.LockAction
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult
import com.google.gson.JsonObject
import java.util.Locale

class OperatorV1(val lock: Lock, val connection: Connection, val shouldUploadLogs: Boolean = false) : Operator {
    /**
     * Last position learned from a status reply or a successful lock or unlock; null until one of
     * those succeeds.
     */
    var currentPosition: LockPosition? = null

    /**
     * Does nothing when shouldUploadLogs is false; a failure is only written to the log, never
     * uploaded.
     */
    private suspend fun sendReport(result: AuResult<LockAction>) {
        if (shouldUploadLogs) {
            when (result) {
                is AuResult.Success -> {
                    August.remoteRepo.logLockOperation(connection.lock, result.value)
                }
                is AuResult.Failure -> {
                    Log.e("OperatorV1", "COuld not Upload Logs to our Servers due to ${result.error}")
                }
            }
        }
    }

    override suspend fun check(): AuResult<LockPosition> {
        val statusResponse = connection.send(Command.GetStatus)
        return when (statusResponse) {
            is AuResult.Success -> {
                // Reads payload.lockState as a string and lowercases it with the root locale
                // before the lookup, so "Locked" becomes "locked".
                val position = LockPosition.valueOf((statusResponse.value as JsonObject).get("payload").asJsonObject.get("lockState").asString.lowercase(Locale.ROOT))
                currentPosition = position
                if (position != null) {
                    AuResult.Success(position)
                } else {
                    AuResult.Failure(Error("Unable to parse status response"))
                }
            }
            is AuResult.Failure -> statusResponse
        }
    }

    override suspend fun lock(): AuResult<LockPosition> {
        val result = connection.send(Command.Lock)
        return when (result) {
            is AuResult.Success -> {
                currentPosition = LockPosition.Locked
                @Suppress("UNCHECKED_CAST")
                sendReport(result as AuResult<LockAction>)
                AuResult.Success(LockPosition.Locked)
            }
            is AuResult.Failure -> result
        }
    }

    override suspend fun unlock(): AuResult<LockPosition> {
        val result = connection.send(Command.Unlock)
        return when (result) {
            is AuResult.Success -> {
                currentPosition = LockPosition.Unlocked
                @Suppress("UNCHECKED_CAST")
                sendReport(result as AuResult<LockAction>)
                AuResult.Success(LockPosition.Unlocked)
            }
            is AuResult.Failure -> result
        }
    }

    override suspend fun toggle(): AuResult<LockPosition> {
        // Query the lock first when its position is not yet known
        if (currentPosition == null) {
            // If this check fails, currentPosition stays null and the null branch below reports
            // the failure; the check's own error is dropped.
            check()
        }

        return when (currentPosition) {
            LockPosition.Locked -> unlock()
            LockPosition.Unlocked -> lock()
            null -> AuResult.Failure(Error("No known lock position"))
            else -> AuResult.Failure(Error("Invalid lock position to toggle"))
        }
    }
}
