package com.elnorel.elnorel.model.dto

import jk.b_2

/**
 * Each preference stays null when its key is absent from the payload.
 */
data class UnitPreferences(
        @field:b_2(name = "calls") val calls: CallsPreference? = null,
        @field:b_2(name = "door_opens") val doorOpens: DoorOpensPreference? = null,
        @field:b_2(name = "messages") val messages: MessagesPreference? = null
)
