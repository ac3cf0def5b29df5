/*
 * One payment read from a JSON:API "payments" resource, holding the amount in cents, the currency,
 * the payment type and the time it was recorded. Moshi fills each field from its snake_case key.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "payments")
data class ApiAmenityPayments(
        @field:Json(name = "amount_cents") val amountCents: Long? = 0,
        @field:Json(name = "currency") val currency: String? = null,
        @field:Json(name = "type") val payType: String? = null,
        @field:Json(name = "recorded_at") val recordedAt: Date? = null
) : APIResource()
