/*
 * Holds push, email and sms preferences as untyped JSON values and exposes each one as a Boolean
 * through Preference.getValue.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

data class MessagesPreference(
    @field:Json(name = "push")
    private var push: Any? = null,
    @field:Json(name = "email")
    private val email: Any? = null,
    @field:Json(name = "sms")
    private val sms: Any? = null
) : Preference() {

    fun getEmail(): Boolean = getValue(email)

    fun getPush(): Boolean = getValue(push)

    fun getSms(): Boolean = getValue(sms)

}
