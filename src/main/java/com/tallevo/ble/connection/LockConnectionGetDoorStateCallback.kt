/*
 * Resumes a coroutine that awaits the raw JSON of a Bluetooth response.
 */
package com.tallevo.ble.connection

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.ble2.AugustBluetoothConnection
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

internal class LockConnectionGetDoorStateCallback(private val cont: Continuation<JSONObject>) : AugustBluetoothConnection.ResponseCallback {
    override fun onResponse(response: JSONObject, error: BluetoothException?) {
        // An error resumes the coroutine by throwing an IllegalStateException that wraps it, so
        // the awaiting caller must catch it, since there is no AuResult to inspect.
        if (error != null) {
            cont.resumeWithException(IllegalStateException(error))
        } else {
            // On success the response is returned as it is, with no payload extraction.
            cont.resume(response)
        }
    }
}
