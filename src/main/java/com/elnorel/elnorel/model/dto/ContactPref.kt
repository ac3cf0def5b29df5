/*
 * Lists the contact channels, with each wire string kept both in Json and in value.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

enum class ContactPref(val value: String) {
    @Json(name = "phone_call") PHONE("phone_call"),
    @Json(name = "mobile_app") APP("mobile_app");
}
