/*
 * Two call-history filters whose value equals their JSON name.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.data

import com.squareup.moshi.Json

enum class CallHistoryFilter(val value: String) {
    @Json(name = "received")
    RECEIVED("received"),

    @Json(name = "missed")
    MISSED("missed")
}
