/*
 * Turns the untyped push setting into a boolean through getValue.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

class CallsPreference(
    @field:Json(name = "push") val push: Any? = null
) : Preference() {
    val pushEnabled: Boolean get() = getValue(push)
}
