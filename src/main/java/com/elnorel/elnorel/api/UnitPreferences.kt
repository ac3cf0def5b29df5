/*
 * Moshi-mapped unit preferences for calls, door opens and messages; each part is null when its
 * JSON key is absent.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.MessagesPreference
import com.squareup.moshi.Json

data class UnitPreferences(
    @Json(name = "calls") val calls: CallsPreference? = null,
    @Json(name = "door_opens") val doorOpens: DoorOpensPreference? = null,
    @Json(name = "messages") val messages: MessagesPreference? = null
)
