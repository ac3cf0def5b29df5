/*
 * A JSON:API resource of type "keychains" whose name, start, end and kind map to JSON fields, with
 * a tenant relationship and a devices relationship. The two setters take a plain Calendar and cast
 * it to GregorianCalendar. toString prints both dates through KeyDateJsonAdapter for logging.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.onetime.data

import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.api.APIResource
import com.elnorel.elnorel.api.Device
import com.elnorel.elnorel.api.KeyDateJsonAdapter
import com.elnorel.elnorel.api.Tenant
import com.squareup.moshi.Json
import java.util.Calendar
import java.util.GregorianCalendar
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@StabilityInferred(parameters = 0)
@JsonApi(type = "keychains")
class TorriDexChain(

    @field:Json(name = "name") var name: String? = null,

    @field:Json(name = "ends_at") var endsAt: GregorianCalendar? = null,

    @field:Json(name = "starts_at") var startsAt: GregorianCalendar? = null,

    @field:Json(name = "kind") val kind: String = TYPE
) : APIResource() {

    fun setEndsAt(calendar: Calendar) {
        // Throws ClassCastException if the calendar is not a GregorianCalendar; the same holds in
        // setStartsAt.
        this.endsAt = calendar as GregorianCalendar
    }

    fun setStartsAt(calendar: Calendar) {
        this.startsAt = calendar as GregorianCalendar
    }

    var tenant: HasOne<Tenant>? = null

    var devices: HasMany<Device>? = null

    /**
     * A null date prints as "null" because of the safe call; devices are left out of the text.
     */
    override fun toString(): String =
        "KeyChain(name=$name, " +
            "tenant=$tenant, " +
            "endsAt=${endsAt?.let { KeyDateJsonAdapter().toJson(it) }}, " +
            "startsAt=${startsAt?.let { KeyDateJsonAdapter().toJson(it) }}, " +
            "kind=$kind)"

    companion object {
        /**
         * Default value of kind when none is given.
         */
        const val TYPE = "one_time"
    }
}
