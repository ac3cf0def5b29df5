/*
 * Pairs a device with reservation time spans, read as a JSON:API resource of type
 * device_reservation_mappings. The time spans arrive inline under the timespans key, while the
 * device is a private relationship reachable only through linkedDevice.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.elnorel.elnorel.api.TimeRestrictionsDevice
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "device_reservation_mappings")
data class ApiOtherReservationDeviceMap (
        @field:Json(name = "timespans")
        val timeSpans: List<ReservationTimeSpan>? = null,
        private val device: HasOne<TimeRestrictionsDevice>? = null
) : APIResource() {

    /**
     * Device resolved against the enclosing document.
     */
    val linkedDevice: TimeRestrictionsDevice?
        get() = device?.get(document)
}
