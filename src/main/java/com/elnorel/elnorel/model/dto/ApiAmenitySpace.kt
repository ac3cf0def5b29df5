/*
 * Describes an amenity space as a JSON:API resource of type amenity_spaces. Moshi fills the
 * attributes from the annotated field names, while the open-hours relationship is kept as a
 * reference and resolved against the resource's document when it is read.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

/**
 * Every attribute is nullable except isReservationsEnabled, which defaults to false; name defaults
 * to an empty string rather than null.
 */
@JsonApi(type = "amenity_spaces")
data class ApiAmenitySpace(
        @field:Json(name = "name") val name: String? = "",
        @field:Json(name = "maximum_reservation_duration") var maxReservationDurationSeconds: Long? = null,
        @field:Json(name = "rate_type") var rateType: String? = null,
        @field:Json(name = "maximum_occupancy") var maxOccupancy: Int? = null,
        @field:Json(name = "visitor_instructions") var instructions: String? = null,
        @field:Json(name = "reservation_fee_cents") var reservationFeeCents: Int? = null,
        @field:Json(name = "reservations_enabled") var isReservationsEnabled: Boolean = false,
        @field:Json(name = "image") var image: AmenitySpaceImage? = null,
        @field:Json(name = "description") var description: String? = null,
        @field:Json(name = "scheduling_increment") var schedulingIncrement: Int? = null,
        @field:Json(name = "minimum_lead_time") var minimumLeadTime: Int? = null,
        @field:Json(name = "maximum_lead_time") var maximumLeadTime: Int? = null,
        @field:Json(name = "policies") var policies: List<AmenityPolicy>? = null,
        @field:Json(name = "reservation_approval_required") var reservationApprovalRequired: Boolean? = null,
        @field:Json(name = "reservation_approval_submission_message") var reservationApprovalSubmissionMessage: String? = null
) : Resource() {

    /**
     * Left in snake case because, without a Json, the field name is the relationship key read
     * from the payload.
     */
    private var open_hours: HasMany<AmenityTimeRestriction>? = null

    /**
     * Resolves open_hours through the owning document and falls back to an empty list when the
     * relationship is absent or resolves to null, so callers never receive null.
     */
    fun getTimeRestrictions(): List<AmenityTimeRestriction> = open_hours?.get(document) ?: emptyList()
}
