/*
 * Models a keychain as a JSON:API resource of type keychains. It holds a name, weekdays, start and
 * end timestamps, start and end dates, a daily time window, a kind, and relations to a tenant,
 * virtual keys, devices and access points. Moshi fills each field from its snake_case JSON name,
 * and relations resolve against the resource's document. The isExpired flag, together with the
 * delivery-pass used-at time, drives the sort order in compareTo. Equality and hashing use only
 * superclass state, name, weekDays and tenant.
 */
package com.elnorel.elnorel.model.dto

import analytics.events.withTenantTimeZone
import com.elnorel.elnorel.network.rest.APIResource
import com.elnorel.elnorel.network.rest.KeyDateJsonAdapter
import com.elnorel.elnorel.network.rest.ShortDateJsonAdapter
import com.squareup.moshi.Json
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "keychains")
class KeyChain(
    var name: String? = null,
    @field:Json(name = "weekdays")
    var weekDays: List<String>? = null,

    @field:Json(name = "ends_at")
    var endsAt: GregorianCalendar? = null,

    @field:Json(name = "starts_at")
    var startsAt: GregorianCalendar? = null,

    @field:Json(name = "end_date")
    var endsDate: Calendar? = null,

    @field:Json(name = "start_date")
    var startsDate: Calendar? = null,

    @field:Json(name = "time_from")
    var timeFrom: String? = null,

    @field:Json(name = "time_to")
    var timeTo: String? = null,

    @field:Json(name = "kind")
    var kind: String? = null,

    @field:Json(name = "allow_unit_access")
    var allowUnitAccess: Boolean? = false
) : APIResource(), Comparable<KeyChain> {

    /**
     * The argument must be a GregorianCalendar at runtime, or the cast throws ClassCastException.
     */
    fun setEndsAt(calendar: Calendar) {
        endsAt = calendar as GregorianCalendar
    }

    /**
     * Same cast rule as setEndsAt.
     */
    fun setStartsAt(calendar: Calendar) {
        startsAt = calendar as GregorianCalendar
    }

    val startAtWithOffset: Calendar?
        get() = startsAt?.withTenantTimeZone()

    val endsAtWithOffset: Calendar?
        get() = endsAt?.withTenantTimeZone()

    var deliveryPassPin: String? = null

    private var virtual_keys: HasMany<Key>? = null
    /**
     * Resolves the virtual_keys relation against the document; with no document or no relation it
     * returns a new empty list rather than null.
     */
    val virtualKeys: List<Key>
        get() {
            if (document == null) return ArrayList()
            return virtual_keys?.get(document)?: ArrayList()
        }


    var tenant: HasOne<Tenant>? = null


    var devices: HasMany<Device>? = null

    var access_points: HasMany<AccessPoints>? = null

    /**
     * Dates, kind and the other relations play no part in equality, which keeps it consistent with
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyChain) return false
        if (!super.equals(other)) return false

        if (name != other.name) return false
        if (weekDays != other.weekDays) return false
        if (tenant != other.tenant) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (weekDays?.hashCode() ?: 0)
        result = 31 * result + (tenant?.hashCode() ?: 0)
        return result
    }

    enum class Type {
        CUSTOM,
        FULL_DAY,
        RECURRING,
        ONE_TIME,
        BUSINESS,
        UNLIMITED
    }

    /**
     * Subtracts the default zone's current offset from now and compares the result with the end
     * time in millis. A missing end counts as 0, so for example a recurring keychain with a null
     * endsDate is expired at any current time.
     */
    val isExpired: Boolean
        get() {
            val timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // Recurring keychains expire by endsDate; every other kind, including a null kind,
            // expires by endsAt.
            return if (kind == typeRecurring) {
                val currentDate = System.currentTimeMillis() - timezoneOffset
                val expDate = endsDate?.timeInMillis ?: 0L
                currentDate > expDate
            } else {
                val currentDate = System.currentTimeMillis() - timezoneOffset
                val expDate = endsAt?.timeInMillis ?: 0L
                currentDate > expDate
            }
        }

    fun setEndsDateCalendar(calendar: Calendar) {
        endsDate = calendar
    }

    fun setStartsDateCalendar(calendar: Calendar) {
        startsDate = calendar
    }


    // Expired keychains come first, ordered by use or end time; the rest are ordered by id
    override fun compareTo(other: KeyChain): Int {
        // Because false sorts before true, the first selector puts expired keychains ahead of
        // active ones, and the second selector breaks ties.
        return compareValuesBy(
            this,
            other,
            { !it.isExpired },
            {
                // Takes the first non-null of used-at millis, endsAt millis and longId. For
                // example, one used at 1000 sorts before one with only endsAt 2000.
                if (it.isExpired) {
                    it.getUsedAt()?.timeInMillis ?: it.endsAt?.timeInMillis ?: it.longId
                } else {
                    it.longId
                }
            },
        )
    }

    /**
     * Only delivery-pass keychains report a used-at time, taken from the first virtual key; other
     * kinds, or no keys, give null.
     */
    fun getUsedAt(): GregorianCalendar? {
        return when(kind) {
            typeDeliveryPass -> virtualKeys.firstOrNull()?.usedAt
            else -> null
        }
    }

    fun getUsedAtWithOffset(): Calendar? {
        return getUsedAt()?.withTenantTimeZone()
    }

    /**
     * Dates are rendered through the key and short date JSON adapters, and null dates print as
     * null; deliveryPassPin and relations other than tenant are omitted.
     */
    override fun toString(): String {
        return "KeyChain(" +
                "name=$name," +
                " weekDays=${weekDays?.joinToString(",", "[", "]")}," +
                "tenant=$tenant," +
                " endsAt=${endsAt?.let { KeyDateJsonAdapter().toJson(it) }}," +
                " startsAt=${startsAt?.let { KeyDateJsonAdapter().toJson(it) }}," +
                " endsDate=${endsDate?.let { ShortDateJsonAdapter().toJson(it) }}," +
                " startsDate=${startsDate?.let { ShortDateJsonAdapter().toJson(it) }}," +
                " timeFrom=$timeFrom," +
                " timeTo=$timeTo," +
                " kind=$kind" +
                ")"
    }

    /**
     * Values that kind is compared against.
     */
    companion object {
        const val typeOneTime = "onetime"
        const val typeRecurring = "recurring"
        const val typeDeliveryPass = "delivery_pass"
        const val typeCustom = "custom"
    }
}
