/*
 * Holds one event record; only user may be null and stays raw JSON.
 */
package com.tallevo.model.data

import com.google.gson.JsonObject

class EventData (val id: String, val timestamp: Long, val action: String, val deviceID: String,
                 val deviceType: String, val user: JsonObject?, val title: String)
