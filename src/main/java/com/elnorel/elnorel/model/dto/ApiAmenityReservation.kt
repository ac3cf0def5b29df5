/*
 * Reservation from a JSON:API "amenity_space_reservations" resource. Moshi fills the attributes
 * from their snake_case keys. The amenity space and the payments arrive as relationships that hold
 * only references, and the helper methods look those references up in the document this resource
 * was parsed with. Until the resource has been parsed, the helpers have nothing to resolve.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import java.util.GregorianCalendar
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "amenity_space_reservations")
open class ApiAmenityReservation(
        @field:Json(name = "name") var name: String? = null,
        @field:Json(name = "starts_at") var startsTime: GregorianCalendar? = null,
        @field:Json(name = "ends_at") var endsTime: GregorianCalendar? = null,
        @field:Json(name = "maximum_occupancy") var maxOccupancy: Int? = null,
        @field:Json(name = "fee_cents") var feeCents: String? = null,
        @field:Json(name = "keychain_id") var keychainId: String? = null,
        @field:Json(name = "virtual_key_count") var vkCount: Int? = null,
        @field:Json(name = "visitor_instructions") var instructions: String? = null,
        @field:Json(name = "schedule") var schedule: ApiReservationKeySchedule? = null,
        @field:Json(name = "status") var reservationStatus: ReservationStatus? = null,
        @field:Json(name = "reservation_fee_cents") var reservationFeeCents: Long? = null,

        @field:Json(name = "overridden_fee") var isOverriddenFee:Boolean?=null,
        @field:Json(name = "paid_fee_amount_cents") var paidFeeAmountCents:Long?=null,
        @field:Json(name = "unpaid_fee_amount_cents") var unpaidFeeAmountCents:Long?=null


) : APIResource() {
    /**
     * Holds only the related resource's type and id, and getAmenitySpace turns it into the object.
     */
    @field:Json(name = "amenity_space")
    var amenitySpace: HasOne<ApiAmenitySpace>? = null

        /**
         * The property already generates a JVM getter named getAmenitySpace(), so this name avoids
         * a signature clash; Kotlin callers still call getAmenitySpace().
         */
        @JvmName("getAmenitySpace1")
        fun getAmenitySpace(): ApiAmenitySpace? {
            return amenitySpace?.get(document)
        }

    @field:Json(name = "payments")
    var payments: HasMany<ApiAmenityPayments>? = null

        /**
         * Returns an empty list when the relationship or its lookup gives null, so callers can
         * loop over payments without null checks.
         */
        fun resolvePayments(): List<ApiAmenityPayments> {
            return payments?.get(document) ?: emptyList()
        }
}
