package com.tallevo.ble.connection

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.Log
import com.tallevo.ble2.AugustBluetoothConnection
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult
import com.tallevo.util.orDefault
import com.tallevo.wifiProvisioning.models.ExternalModuleInfo
import com.tallevo.wifiProvisioning.models.SupportedModuleType
import com.google.gson.JsonParseException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

class LockConnection {

    /**
     * @return [AuResult] containing an [LockPosition] indicating the current position of the lock
     * or an [Exception] if an error occurred
     */
    suspend fun open(): AuResult<LockPosition> {
        val result = try {
            withTimeout(60_000) {
                retryOpen()
            }.also {
                // This runs for any returned result, Failure included, but not when an exception
                // escapes.
                invalidKeysList.clear()
            }
        } catch (e: Exception) {
            AuResult.Failure(e)
        }
        return when (result) {
            is AuResult.Success -> {
                // A missing key throws JSONException, and an unknown lockState throws from
                // valueOf. Neither is caught here.
                val lockState = result.value.getJSONObject("payload").getString("lockState")
                AuResult.Success(LockPosition.valueOf(lockState))
            }
            is AuResult.Failure -> AuResult.Failure(result.error)
        }
    }

    // Retries while the result is a retryable connection failure or an exception was thrown,
    // waiting shortDelay between attempts.
    private suspend fun retryOpen(times: Int = 2, shortDelay: Long = 1000): AuResult<JSONObject> {
        // With times below 1 there is exactly one attempt, and its exceptions are not caught.
        if (times < 1) {
            return connectAndGetStatus()
        }
        var lastError: Exception? = null
        var lastReturnValue: AuResult<JSONObject>? = null
        var attempt = 0
        while (attempt < times) {
            try {
                val result = connectAndGetStatus()
                lastReturnValue = result
                if (!result.isRetryableConnection()) {
                    return result
                }
                attempt++
                if (attempt < times && shortDelay > 0) {
                    delay(shortDelay)
                }
                lastError = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: InterruptedException) {
                throw e
            } catch (e: Exception) {
                Log.e("SDK-Utils", "Cancellation Exception due to $e")
                attempt++
                if (attempt < times && shortDelay > 0) {
                    delay(shortDelay)
                }
                lastError = e
            }
        }
        // A result returned by any earlier attempt is kept over a later exception. The exception
        // is thrown only when no attempt returned a value.
        return lastReturnValue ?: throw (lastError.orDefault("Execution failed after $times attempts"))
    }

    private suspend fun connectAndGetStatus(): AuResult<JSONObject> {
        val agentResult = getAgent()
        if (agentResult !is AuResult.Success) {
            // The when in open treats AuResult as only Success or Failure, so this cast holds.
            return agentResult as AuResult.Failure<*>
        }
        bleAgent = agentResult.value
        return AuResult.Success(getStatus(bleAgent!!))
    }

    private inner class WifiProvisioningCallback(private val cont: CancellableContinuation<AuResult<ExternalModuleInfo>>) :
        AugustBluetoothConnection.ResponseCallback {
        override fun onResponse(response: JSONObject?, error: BluetoothException?) {
            if (error != null) {
                cont.resume(AuResult.Failure(error))
                return
            }
            try {
                val payload = response!!.get("payload") as JSONObject

                val coordinator =
                    SupportedModuleType.valueOf((payload.get("moduleType") as String).uppercase())
                val status =
                    (payload.get("moduleStatus") as String) == "MODULE_STATUS_JOINED"
                val coordinatorInfo = ExternalModuleInfo(
                    coordinator,
                    lock.id!!,
                    lock.serial,
                    status
                )
                cont.resume(AuResult.Success(coordinatorInfo))
            } catch (e: JsonParseException) {
                cont.resume(AuResult.Failure(e))
            }
        }
    }
}
