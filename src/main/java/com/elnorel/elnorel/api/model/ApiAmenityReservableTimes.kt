/*
 * JSON:API reservable_times resource describing one start and end window as GregorianCalendar
 * values.
 */
package com.elnorel.elnorel.api.model

import com.squareup.moshi.Json
import java.util.GregorianCalendar
import moe.banana.jsonapi2.Resource
import moe.banana.jsonapi2.JsonApi

/**
 * Extends the library Resource directly rather than APIResource like the sibling models.
 */
@JsonApi(type = "reservable_times")
class ApiAmenityReservableTimes(
    @Json(name= "starts_at") var startsAt: GregorianCalendar? = null,
    @Json(name= "ends_at") var endsAt: GregorianCalendar? = null
) : Resource()
