package com.elnorel.elnorel.model.dto

import jk.b_2

data class MessagesPreference(
    @field:b_2(name = "push")
    private var push: Any? = null,
    @field:b_2(name = "email")
    private val email: Any? = null,
    @field:b_2(name = "sms")
    private val sms: Any? = null
) : Preference() {

    /**
     * The fields are untyped, and each getter reduces its raw value to a Boolean through getValue.
     */
    fun getEmail(): Boolean = getValue(email)

    fun getPush(): Boolean = getValue(push)

    fun getSms(): Boolean = getValue(sms)

}
