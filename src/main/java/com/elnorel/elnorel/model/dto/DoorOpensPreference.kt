/*
 * Holds the push and email settings as untyped JSON values and exposes each one as a Boolean
 * through the inherited Preference.getValue.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

data class DoorOpensPreference(
    @field:Json(name = "push") private val push: Any? = null,
    @field:Json(name = "email") private val email: Any? = null,
) : Preference() {
    /**
     * The raw value may be any JSON type, so getValue decides how it converts and what a null
     * returns.
     */
    fun getEmail(): Boolean = getValue(email)

    fun getPush(): Boolean = getValue(push)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DoorOpensPreference) return false

        if (push != other.push) return false
        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        var result = push?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        return result
    }
}
