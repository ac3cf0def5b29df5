/*
 * Helpers for smart module enrollment, on the lock side and the server side. One sends the enroll
 * or exclude command over the lock connection, then polls module info until the reported enrolled
 * flag matches the target. The other sends a module object to the server's lock record. Both
 * return AuResult, and exceptions become Failure instead of being thrown.
 */
package com.tallevo.wifiProvisioning.models.managers

import com.tallevo.Log
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.data.RemoteDataRepo
import com.tallevo.model.Lock
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import com.tallevo.network.onFailure
import com.tallevo.network.onSuccess
import com.tallevo.network.model.Module
import com.tallevo.wifiProvisioning.models.ExternalModuleInfo
import com.google.gson.JsonObject
import java.util.Date
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal object SmartModuleUtil {
    /**
     * Send module enroll/exclude command to lock and read Module Status to confirm module status is what is expected
     */
    suspend fun LockConnection.setModuleEnrollment(
        targetEnrollmentState: Boolean,
        timeoutSeconds: Int
    ): AuResult<Unit> {
        // Any exception from sending the command, opening or closing the connection lands in the
        // outer catch and becomes a Failure.
        try {
            smartModuleInclusionCommand(targetEnrollmentState).getOrThrow()

            // This is a wall-clock deadline in milliseconds. With timeoutSeconds 30 it is now plus
            // 30000, so with a 2-second wait per pass about 15 reads fit before it.
            val deadline = Date().time + (timeoutSeconds * 1000L)
            // This stays null until a read succeeds, so if no read ever succeeds it never equals
            // the target and the result is a Failure.
            var enrolled: Boolean? = null
            var moduleEnrollmentAttempts = 0

            if(!isConnected)
                open()


            do {
                // The wait comes before each read, so the first status check happens two seconds
                // after the command.
                delay(2.seconds)
                try {
                    val moduleStatus =
                        wifiProvisioningCommands(Command.GetModuleInfo).getOrThrow()
                    enrolled =
                        (moduleStatus as ExternalModuleInfo).enrolledStatus == true
                    // Only successful reads count as attempts
                    moduleEnrollmentAttempts++
                } catch (ex: Exception) {
                    // A failed read is logged and swallowed, so polling goes on until a limit ends
                    // the loop.
                    ex.printStackTrace()
                }
            } while (moduleEnrollmentAttempts <= timeoutSeconds && enrolled != targetEnrollmentState && Date().time < deadline)

            // The connection is closed on both the matched and the timed-out path before the
            // result is built.
            close()

            if (enrolled != targetEnrollmentState) {
                return AuResult.Failure(
                    TimeoutException(
                        "ZWave Smart Module Failed to ${
                            if (targetEnrollmentState) "Confirm " +
                                    "Enrollment with ZWave Host" else "Confirm Exclusion from ZWave Host"
                        } after $timeoutSeconds Seconds"
                    )
                )
            }

            return AuResult.Success(Unit)
        }catch (ex: Exception){
            // runCatching keeps a failing close from replacing the original exception.
            runCatching { close() }
            return AuResult.Failure(ex)
        }
    }

    /**
     * Update Lock Information with Module Status for given parameters
     */
    suspend fun RemoteDataRepo.updateLockWithModuleStatus(
        lockId: String,
        module: Module
    ): AuResult<Lock> {
        // The request body carries only the module field, as {"module": {...}}.
        val lockJsonObject = JsonObject().apply {
            add("module", module.toJsonObject())
        }
        return updateLock(lockId, lockJsonObject)
            .onSuccess {
                Log.d(SmartModuleManager.TAG, "Server Lock Module Status Update Success: $it")
            }
            .onFailure {
                Log.d(SmartModuleManager.TAG, "Server Lock Module Status Update Failed: ", it)
            }
    }
}
