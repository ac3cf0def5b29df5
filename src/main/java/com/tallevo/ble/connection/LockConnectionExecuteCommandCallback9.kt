/*
 * Resumes an awaiting coroutine with the result of a Bluetooth response.
 */
package com.tallevo.ble.connection

import com.bradalia.ble2.exceptions.BluetoothException
import com.tallevo.ble2.AugustBluetoothConnection
import com.tallevo.network.AuResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONObject

internal class LockConnectionExecuteCommandCallback9(private val cont: Continuation<AuResult<*>>) : AugustBluetoothConnection.ResponseCallback {
    /**
     * LockConnection.bleResponse decides success or failure from the response and error, and its
     * AuResult of any type is passed on unchanged.
     */
    override fun onResponse(response: JSONObject, error: BluetoothException?) = cont.resume(LockConnection.bleResponse(response, error))
}
