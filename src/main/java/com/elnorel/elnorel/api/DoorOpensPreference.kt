/*
 * Holds door-open notification settings for push and email as untyped JSON values, each exposed as
 * a Boolean through the inherited getValue.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Preference
import com.squareup.moshi.Json

data class DoorOpensPreference(
    @Json(name = "push")
    private val push: Any? = null,
    @Json(name = "email")
    private val email: Any? = null
) : Preference() {

    fun getPush(): Boolean = getValue(this.push)

    fun getEmail(): Boolean = getValue(this.email)
}
