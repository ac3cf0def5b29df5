/*
 * Holds a bridge record parsed from JSON, with every field except id declared nullable, so callers
 * must handle absent values.
 */
package com.tallevo.model

import com.tallevo.model.data.bridge.BridgeLockConnection
import com.tallevo.model.data.bridge.BridgeStatus
import com.tallevo.util.gson.GsonSingleton
import com.google.gson.JsonObject
import org.joda.time.DateTime

data class Bridge(
    val id: String,
    val mfgBridgeId: String?,
    val deviceModel: String?,
    val isOperative: Boolean?,
    val firmwareVersion: String?,
    val supportsHyperBridge: Boolean?,
    val locks: List<BridgeLockConnection>?,
    val status: BridgeStatus?,
    val appId: String?,
    val wifiMacAddress: String?,
    val bridgeAuthenticationToken: String?,
    val createdAt: DateTime?,
    val updatedAt: DateTime?
) {

    companion object {

        /**
         * Converts the JSON tree with the shared Gson instance, so adapters registered there
         * apply, and because no SerializedName is used, the property names must match the JSON
         * keys.
         */
        fun fromJson(bridgeJSONObject: JsonObject): Bridge {
            return GsonSingleton.gson.fromJson(bridgeJSONObject,
                    Bridge::class.java)
        }
    }
}
