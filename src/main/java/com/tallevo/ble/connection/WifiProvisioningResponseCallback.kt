/*
 * Turns a callback-style Bluetooth response into the result of a suspended coroutine. The
 * coroutine resumes with the payload's serial string or with a Failure.
 */
package com.tallevo.ble.connection

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.ble2.AugustBluetoothConnection
import com.tallevo.network.AuResult
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume

internal class WifiProvisioningResponseCallback(private val continuation: CancellableContinuation<AuResult<String>>) :
    AugustBluetoothConnection.ResponseCallback {
    override fun onResponse(response: JSONObject, e: BluetoothException?) {
        // A transport error takes precedence, and the response body is not read.
        if (e != null) {
            continuation.resume(AuResult.Failure(e))
            return
        }
        try {
            val payload = response.getJSONObject("payload")
            // A missing payload or serial raises JSONException, which is caught below and resumed
            // as a Failure.
            val stringOctets = payload.getString("serial")

            continuation.resume(AuResult.Success(stringOctets))
        } catch (e: JSONException) {
            continuation.resume(AuResult.Failure(e))
        }
    }
}
