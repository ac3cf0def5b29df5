package com.elnorel.elnorel.model.dto

import jk.b_2

/**
 * Constant names differ from the wire strings, which the annotations carry.
 */
enum class ContactPref(val value: String) {
    @b_2(name = "phone_call") PHONE("phone_call"),
    @b_2(name = "mobile_app") APP("mobile_app");
}
