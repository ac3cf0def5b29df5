/*
 * JSON:API payments resource recording an amount in cents, its currency, a payment type and when
 * it was recorded.
 */
package com.elnorel.elnorel.api.model

import com.elnorel.elnorel.api.APIResource
import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "payments")
data class ApiAmenityPayments(
    @Json(name = "amount_cents")
    val amountCents: Long? = 0L,

    @Json(name = "currency")
    val currency: String? = null,

    @Json(name = "type")
    val payType: String? = null,

    @Json(name = "recorded_at")
    val recordedAt: Date? = null
) : APIResource()
