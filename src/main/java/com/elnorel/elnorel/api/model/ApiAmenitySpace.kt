/*
 * Describes a reservable amenity space as a JSON:API resource of type amenity_spaces, with Moshi
 * mapping each snake_case key onto a property. Every property has a default, so a missing key
 * leaves an empty name, a false reservations flag, or null. Opening hours arrive as a relationship
 * rather than an attribute, and they can only be read once the resource sits inside a parsed
 * document.
 */
package com.elnorel.elnorel.api.model

import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

@JsonApi(
    type = "amenity_spaces"
)
data class ApiAmenitySpace(
    @Json(name ="name")
    val name: String = "",
    @Json(name ="maximum_reservation_duration")
    var maxReservationDurationSeconds: Long? = null,
    @Json(name ="rate_type")
    var rateType: String? = null,
    @Json(name = "maximum_occupancy")
    var maxOccupancy: Int? = null,
    @Json(name = "visitor_instructions")
    var instructions: String? = null,
    @Json(name = "reservation_fee_cents")
    var reservationFeeCents: Int? = null,
    @Json(name = "reservations_enabled")
    var isReservationsEnabled: Boolean = false,
    @Json(name = "image")
    var image: AmenitySpaceImage? = null,
    @Json(name = "description")
    var description: String? = null,
    @Json(name = "scheduling_increment")
    var schedulingIncrement: Int? = null,
    @Json(name = "minimum_lead_time")
    var minimumLeadTime: Int? = null,
    @Json(name = "maximum_lead_time")
    var maximumLeadTime: Int? = null,
    @Json(name = "policies")
    var policies: List<AmenityPolicy>? = null,
    @Json(name ="reservation_approval_required")
    var reservationApprovalRequired: Boolean? = null,
    @Json(name ="reservation_approval_submission_message")
    var reservationApprovalSubmissionMessage: String? = null
) : Resource() {

    /**
     * Holds only references to the related restrictions, and timeRestrictions looks them up
     * through document; with no Json annotation, the field name itself serves as the key.
     */
    private var open_hours: HasMany<AmenityTimeRestriction>? = null

    // Opening hours resolved against the enclosing document; empty when absent.
    val timeRestrictions: List<AmenityTimeRestriction>
        get() = open_hours?.get(document) ?: emptyList()
}
