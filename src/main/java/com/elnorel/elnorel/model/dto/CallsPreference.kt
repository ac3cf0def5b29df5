package com.elnorel.elnorel.model.dto

import jk.b_2

class CallsPreference(
    @field:b_2(name = "push") val push: Any? = null
) : Preference() {
    /**
     * push is untyped, so getValue alone decides what counts as enabled.
     */
    val pushEnabled: Boolean get() = getValue(push)
}
