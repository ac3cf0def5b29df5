/*
 * Copies stored events from the lock to the server. It asks the lock how many events it holds and
 * checks that the device can send outbound traffic. It then fetches that many events one at a time
 * and posts each event's payload object to the remote repository.
 */
package com.tallevo.ble.connection.synchronizers

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.AuResult
import com.tallevo.util.network.AugustNetworkManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONObject

class LockLogSynchronizer(private val lockConnection: Connection) {
    private val mGson = Gson()

    suspend fun uploadLockEvents() {

        val response = lockConnection.send(Command.GetNumLockEvents)

        if (response !is AuResult.Success) {
            return
        }

        // A count of any type other than Int throws here.
        val numLockEvents = response.value as Int

        Log.d("LockConnection", "uploadLockEvents:numLockEvents:$numLockEvents")
        val networkDetails =  AugustNetworkManager(August.applicationContext!!).getActiveNetworkDetails()
        if (!networkDetails.canAcceptOutboundTraffic) {
            Log.w(TAG, "Cannot reach the server, cannot upload logs")
            return
        }

        // Zero or a negative count gives an empty range, so nothing is fetched. With 3,
        // GetLockEvent is sent three times, and i is used only for logging. A failed fetch is
        // skipped and the loop continues.
        for (i in 1..numLockEvents) {
            Log.d("uploadLockEvents", "uploadLockEvents:sending:$i")
            when (val payload = lockConnection.send(Command.GetLockEvent)) {
                is AuResult.Failure -> {}
                is AuResult.Success -> {
                    val eventJson = payload.value as JSONObject
                    Log.d("uploadLockEvents", "uploadLockEvents:payload:$eventJson")
                    val payloadJson= eventJson.getJSONObject("payload")

                    // Re-parsing the payload's text with Gson produces the JsonObject type that
                    // postLockEventData takes.
                    val lockEventData = mGson.fromJson(payloadJson.toString(), JsonObject::class.java)
                    August.remoteRepo.postLockEventData(lockConnection.lock.id!!, lockEventData)
                }
            }
        }
    }

    private companion object {
        private val TAG = LockLogSynchronizer::class.java.simpleName
    }
}
