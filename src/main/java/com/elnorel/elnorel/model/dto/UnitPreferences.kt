/*
 * Moshi-mapped holder for a unit's calls, door_opens and messages preferences, each null when
 * absent.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

data class UnitPreferences(
        @field:Json(name = "calls") val calls: CallsPreference? = null,
        @field:Json(name = "door_opens") val doorOpens: DoorOpensPreference? = null,
        @field:Json(name = "messages") val messages: MessagesPreference? = null
)
