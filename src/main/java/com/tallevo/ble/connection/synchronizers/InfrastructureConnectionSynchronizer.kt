/*
 * Sends Wi-Fi credentials to the lock over the connection, together with the lock's capabilities,
 * and turns the outcome into a string result.
 */
package com.tallevo.ble.connection.synchronizers

import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult

class InfrastructureConnectionSynchronizer(
    private val connection: Connection,
    val lockCapabilitiesResponse: LockCapabilitiesResponse
) {

    /**
     * A failure is logged and handed back unchanged. On success, whatever value the lock returned
     * is reduced to its toString text.
     */
    suspend fun pushWifiCredentials(ssid: String, password: String): AuResult<String> {
        when (
            val response = connection.send(
                Command.SendWifiCredentials(ssid, password, lockCapabilitiesResponse)
            )
        ) {
            is AuResult.Failure -> {
                Log.e(TAG, "Error Pushing Wifi Credentials Due to ${response.error}")
                return response
            }
            is AuResult.Success -> return AuResult.Success(response.value.toString())
        }
    }

    companion object {
        val TAG: String = "InfrastructureConnectionSynchronizer"
    }
}
