/*
 * A JSON:API resource of type "keychains" that holds a key chain's schedule (weekdays, start and
 * end timestamps, start and end dates, times), its kind and its links to tenant, virtual keys,
 * access points and devices. The WithOffset getters shift timestamps by a time-zone offset that
 * the companion caches. isExpired checks the current time, less the device offset, against
 * endsDate for recurring chains and against endsAt for every other kind. Sorting uses isExpired
 * and getUsedAt, and getUsedAt reads the first virtual key's usedAt for delivery passes only.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.api.model.AccessPoints
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

@JsonApi(type = "keychains")
class KeyChain(
    var name: String? = null,
    @field:Json(name = "weekdays") var weekDays: List<String>? = null,
    @field:Json(name = "ends_at") var endsAt: GregorianCalendar? = null,
    @field:Json(name = "starts_at") var startsAt: GregorianCalendar? = null,
    @field:Json(name = "end_date") var endsDate: Calendar? = null,
    @field:Json(name = "start_date") var startsDate: Calendar? = null,
    @field:Json(name = "time_from") var timeFrom: String? = null,
    @field:Json(name = "time_to") var timeTo: String? = null,
    @field:Json(name = "kind") var kind: String? = null,
    @field:Json(name = "allow_unit_access") var allowUnitAccess: Boolean? = false
) : APIResource(), Comparable<KeyChain> {
    companion object {
        const val typeRecurring = "recurring"
        const val typeOneTime = "one_time"
        const val typeDeliveryPass = "delivery_pass"
        const val typeCustom = "custom"

        /**
         * The value is cached for the whole process and only this class can reach it, so a later
         * change of selected unit or time zone is not picked up.
         */
        private var serverRawOFfset: Int? = null

        // Offset of the selected unit's time zone (device offset as fallback), cached after first use
        val rawOffset: Int
            get() {
                if (serverRawOFfset == null) {
                    val client = TimeZone.getDefault().getOffset(System.currentTimeMillis())
                    val server = User.getSelectedUnit()?.timeZone?.getOffset(System.currentTimeMillis())

                    serverRawOFfset = server ?: client
                }
                return serverRawOFfset ?: 0
            }
    }

    enum class Type {
        CUSTOM,
        FULL_DAY,
        RECURRING,
        ONE_TIME,
        BUSINESS,
        UNLIMITED
    }

    var tenant: HasOne<Tenant>? = null
    /**
     * This relationship is resolved only through getVirtualKeys, which needs the resource's
     * document.
     */
    private var virtual_keys: HasMany<Key>? = null
    var access_points: HasMany<AccessPoints>? = null
    var devices: HasMany<Device>? = null

    private fun cloneWithServerOffset(calendar: Calendar?): Calendar {
        val instance = Calendar.getInstance()
        // This adds the offset to the epoch millis and leaves the time zone as it is. For example,
        // endsAt at 12:00 UTC with rawOffset 3_600_000 gives the 13:00 UTC instant. A null input
        // uses the current time.
        instance.timeInMillis = (calendar?.timeInMillis ?: System.currentTimeMillis()) + rawOffset
        return instance
    }

    fun getEndsAtWithOffset(): GregorianCalendar {
        return cloneWithServerOffset(endsAt) as GregorianCalendar
    }

    fun getStartAtWithOffset(): GregorianCalendar {
        return cloneWithServerOffset(startsAt) as GregorianCalendar
    }

    fun getUsedAtWithOffset(): GregorianCalendar? {
        return getUsedAt()?.let {
            cloneWithServerOffset(it) as GregorianCalendar
        }
    }

    /**
     * Equality looks only at the base identity, name, weekdays and tenant, so dates, kind and
     * flags are ignored; hashCode uses the same fields to stay consistent.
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

    fun isExpired(): Boolean {
        val deviceOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())

        return if (kind == typeRecurring) {
            // Example: on a device at UTC+2, 7_200_000 ms is taken off now before the comparison.
            // A missing end value compares against 0, so that chain counts as expired.
            System.currentTimeMillis() - deviceOffset > endsDate?.timeInMillis ?: 0L
        } else {
            System.currentTimeMillis() - deviceOffset > endsAt?.timeInMillis ?: 0L
        }
    }

    /**
     * Only delivery passes have a used time; every other kind returns null.
     */
    fun getUsedAt(): GregorianCalendar? = if (kind == typeDeliveryPass) {
        getVirtualKeys().firstOrNull()?.usedAt
    } else {
        null
    }

    fun getVirtualKeys(): List<Key> {
        // Without a document the relationship cannot be resolved, so an empty list comes back, as
        // it also does when the relationship is absent.
        return if (document == null) ArrayList()
        else virtual_keys?.get(document) ?: ArrayList()
    }

    fun setEndsAt(calendar: Calendar) {
        // The argument must be a GregorianCalendar; any other Calendar subclass throws
        // ClassCastException.
        endsAt = calendar as GregorianCalendar
    }

    fun setStartsAt(calendar: Calendar) {
        startsAt = calendar as GregorianCalendar
    }

    fun setEndsDateCalendar(calendar: Calendar) {
        endsDate = calendar
    }

    fun setStartsDateCalendar(calendar: Calendar) {
        startsDate = calendar
    }

    override fun toString(): String {
        // Timestamps are formatted with KeyDateJsonAdapter and dates with ShortDateJsonAdapter, so
        // the output matches the serialized forms.
        return "KeyChain(name=$name, weekDays=${weekDays?.joinToString(",", "[", "]")}" +
                ",tenant=$tenant, endsAt=${endsAt?.let { KeyDateJsonAdapter().toJson(it) }}, startsAt=${startsAt?.let { KeyDateJsonAdapter().toJson(it) }}" +
                ", endsDate=${endsDate?.let { ShortDateJsonAdapter().toJson(it) }}, startsDate=${startsDate?.let { ShortDateJsonAdapter().toJson(it) }}, timeFrom=$timeFrom, timeTo=$timeTo, kind=$kind)"
    }

    override fun compareTo(other: KeyChain): Int {
        // The first key is false for expired chains, and false sorts before true, so expired
        // chains come first. Expired chains then order by usedAt, then endsAt, then longId; active
        // ones order by longId. For example, a pass used at 1000 sorts before one used at 2000.
        return compareValuesBy(this, other, {
            !it.isExpired()
        }, {
            if (it.isExpired()) {
                it.getUsedAt()?.timeInMillis ?: it.endsAt?.timeInMillis ?: it.longId
            } else {
                it.longId
            }
        })
    }
}
