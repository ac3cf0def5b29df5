/*
 * Turns one Bluetooth response callback into the result of a suspended coroutine that awaits an
 * AuResult holding JSON.
 */
package com.tallevo.ble.connection

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.Log
import com.tallevo.ble2.AugustBluetoothConnection
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.network.AuResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONObject

/**
 * Each onResponse call resumes cont once, so the connection should report only one response per
 * command.
 */
internal class LockConnectionExecuteRegister400Callback2(private val cont: Continuation<AuResult<JSONObject>>) : AugustBluetoothConnection.ResponseCallback {
    override fun onResponse(response: JSONObject, error: BluetoothException?) {
        // A non-null error takes priority over the response. It is logged and becomes a Failure
        // with the keycode-schedule error code, the error text and the original cause.
        if (error != null) {
            Log.e(LockConnection.TAG, "Error sendSetKeycodeScheduleTwoBytes due to ${error.message}")
            cont.resume(
                AuResult.Failure(
                    AugustInternalOperationException(
                        AugustInternalOperationException.InternalOperationErrorCode.CMD_KEYCODE_SCHEDULE_FAILED,
                        error.toString(),
                        error
                    )
                )
            )
        } else {
            // With no error, the whole response becomes the Success value, not only its payload.
            cont.resume(AuResult.Success(response))
        }
    }
}
