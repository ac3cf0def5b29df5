/*
 * Holds a user ID, key text and slot number, built from an org.json object by the factory below.
 */
package com.tallevo.model.supporting

import org.json.JSONException
import org.json.JSONObject

class OfflineKey (
    val userID: String,
    val key: String,
    val slot: Int
){
    companion object Factory{
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): OfflineKey{
            // Field names are case-sensitive, and a missing field or a non-numeric slot throws
            // JSONException.
            val userId = json.getString("UserID")
            val key = json.getString("key")
            val slot = json.getInt("slot")

            return OfflineKey(userId, key, slot)
        }
    }
}
