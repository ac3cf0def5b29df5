/*
 * Maps a device to its reservation time spans: timeSpans is a plain attribute, while the device is
 * held as a private relationship reference.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "device_reservation_mappings")
data class ApiOtherReservationDeviceMap(
        @field:Json(name = "timespans") val timeSpans: List<ReservationTimeSpan>? = null,
        private val device: HasOne<TimeRestrictionsDevice>? = null
) : APIResource() {
    /**
     * Resolved against the document on each read, and null when the payload carried no device
     * relationship.
     */
    val linkedDevice: TimeRestrictionsDevice?
        get() = device?.get(document)
}
