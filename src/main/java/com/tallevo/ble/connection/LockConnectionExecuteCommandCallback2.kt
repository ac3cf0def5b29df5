package com.tallevo.ble.connection

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.ble2.AugustBluetoothConnection
import com.tallevo.network.AuResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONObject

internal class LockConnectionExecuteCommandCallback2(private val cont: Continuation<AuResult<JSONObject>>) : AugustBluetoothConnection.ResponseCallback {
    override fun onResponse(response: JSONObject, error: BluetoothException?) {
        // A transport error is reported as a failure before the payload is read.
        if (error != null) {
            cont.resume(AuResult.Failure(java.lang.Error("error SendingMagnetoMeter : ${error.message}", error)))
            return
        }
        // Otherwise only the payload decides the outcome.
        val payload = response["payload"] as JSONObject
        // Any "error" value other than COMM_SUCCESS is reported as a failure
        if (payload.has("error")) {
            val errorString = payload["error"].toString()
            if (errorString !=  "COMM_SUCCESS") {
                cont.resume(
                    AuResult.Failure(java.lang.Error("error SendingMagnetoMeter : $errorString"))
                )
            } else {
                cont.resume(AuResult.Success(payload))
            }
        } else {
            // A payload with no "error" key counts as success.
            cont.resume(AuResult.Success(payload))
        }
    }
}
