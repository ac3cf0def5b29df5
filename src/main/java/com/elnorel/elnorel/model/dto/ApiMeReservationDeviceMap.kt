/*
 * Links a device to its reservations as a JSON:API resource; both relationships are stored as
 * references and resolved against the resource's document by the getters below.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "amenity_space_reservation_device_mappings")
data class ApiMeReservationDeviceMap(
        val device: HasOne<TimeRestrictionsDevice>? = null,
        val reservations: HasMany<ApiAmenityReservation>? = null
) : APIResource() {

    /**
     * Each getter returns null when its relationship was not present in the payload.
     */
    val apiAmenityReservation: List<ApiAmenityReservation>?
        get() = reservations?.get(document)
    val linkedDevice: TimeRestrictionsDevice?
        get() = device?.get(document)
}
