/*
 * Wraps an untyped push setting and exposes it as a Boolean through Preference's getValue.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Preference
import com.squareup.moshi.Json

class CallsPreference(
        @Json(name = "push") val push: Any? = null
) : Preference() {

    val pushValue get(): Boolean = getValue(push)
}
