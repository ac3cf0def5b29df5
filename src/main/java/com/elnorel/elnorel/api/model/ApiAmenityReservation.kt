/*
 * Maps the amenity_space_reservations JSON:API resource and converts a domain BmxReservation into
 * it. Attributes are nullable constructor properties, while the amenity space and payments are
 * relationships declared in the class body. Those relationships hold only links, so the resolve
 * methods look them up in the resource's document, which must be set for lookups to find anything.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.squareup.moshi.Json
import java.util.GregorianCalendar
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

/*
    "type": "amenity_space_reservations";
    "name": string;
    "starts_at": string;
    "ends_at": string;
    "maximum_occupancy": number;
    "fee_cents": string | null;
    "keychain_id": string;
    "virtual_key_count": number;
    "visitor_instructions": string;
    "schedule": Schedule | null;
    "status": string;
    "reservation_fee_cents": number | null;
    "overridden_fee": boolean | null;
    "paid_fee_amount_cents": number;
    "unpaid_fee_amount_cents": number;
*/

@JsonApi(type = "amenity_space_reservations")
open class ApiAmenityReservation(

    @Json(name = "name")
    var name: String? = null,

    @Json(name = "starts_at")
    var startsTime: GregorianCalendar? = null,

    @Json(name = "ends_at")
    var endsTime: GregorianCalendar? = null,

    @Json(name = "maximum_occupancy")
    var maxOccupancy: Int? = null,

    @Json(name = "fee_cents")
    var feeCents: String? = null,

    @Json(name = "keychain_id")
    var keychainId: String? = null,

    @Json(name = "virtual_key_count")
    var vkCount: Int? = null,

    @Json(name = "visitor_instructions")
    var instructions: String? = null,

    @Json(name = "schedule")
    var schedule: ApiReservationKeySchedule? = null,

    @Json(name = "status")
    var reservationStatus: ReservationStatus? = null,

    @Json(name = "reservation_fee_cents")
    var reservationFeeCents: Long? = null,

    @Json(name = "overridden_fee")
    var isOverriddenFee: Boolean? = null,

    @Json(name = "paid_fee_amount_cents")
    var paidFeeAmountCents: Long? = null,

    @Json(name = "unpaid_fee_amount_cents")
    var unpaidFeeAmountCents: Long? = null

) : APIResource() {

    /**
     * Holds only a link; use resolveAmenitySpace to get the space object.
     */
    @Json(name = "amenity_space")
    var amenitySpace: HasOne<ApiAmenitySpace>? = null

    @Json(name = "payments")
    var payments: HasMany<ApiAmenityPayments>? = null

    /**
     * Returns null when the relationship field itself is null.
     */
    fun resolveAmenitySpace() : ApiAmenitySpace? = amenitySpace?.get(document)

    /**
     * Never returns null: a missing relationship or a null lookup both give an empty list.
     */
    fun resolvePayments() = payments?.get(document) ?: emptyList()
}

/**
 * Status, fee totals, the overridden flag and both relationships are not copied and stay null in
 * the result.
 */
fun BmxReservation.toApiAmenityReservation(): ApiAmenityReservation {
    return ApiAmenityReservation(
        name = name,
        startsTime = startTime as GregorianCalendar,
        endsTime = endTime as GregorianCalendar,
        maxOccupancy = maxOccupancy,
        feeCents = "${feeCents}",
        keychainId = keychainId,
        vkCount = virtualKeyCount,
        instructions = instructions,
        schedule = keySchedule)
}
