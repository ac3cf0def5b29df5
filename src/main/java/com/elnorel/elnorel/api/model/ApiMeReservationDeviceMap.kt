/*
 * Links one device to the reservations mapped to it, as a JSON:API resource of type
 * amenity_space_reservation_device_mappings. Both relationships hold only references, and the
 * getters resolve them through document, returning null when a relationship is absent.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.elnorel.elnorel.api.TimeRestrictionsDevice
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "amenity_space_reservation_device_mappings")
data class ApiMeReservationDeviceMap(
        val device: HasOne<TimeRestrictionsDevice>? = null,
        val reservations: HasMany<ApiAmenityReservation>? = null
): APIResource() {

    /**
     * Reservations resolved against the enclosing document.
     */
    val apiAmenityReservation: List<ApiAmenityReservation>?
        get() = reservations?.get(document)

    /**
     * Device resolved against the enclosing document.
     */
    val linkedDevice: TimeRestrictionsDevice?
        get() = device?.get(document)
}
