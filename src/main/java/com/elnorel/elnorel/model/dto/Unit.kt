/*
 * Models a unit resource read from a JSON:API payload: plain attributes come from the constructor,
 * while building, zone, devices and panels are relationship handles resolved on demand through the
 * inherited context. getNearestPanelTimeUpdate walks the resolved panels to find how long until
 * the next open or close change. otherDevices is a local list filled by addOtherDevices and
 * counted in equality. equals and hashCode resolve relationships through the context on each call.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

/**
 * Maps JSON:API resources of type "units"; each Json name is the wire key for the field below it.
 */
@JsonApi(type = "units")
class Unit(
    @field:Json(name = "unit_type") open var unitType: String? = null,
    open var pin: String? = null,
    @field:Json(name = "unique_pin") open var uniquePin: String? = null,
    open var label: String? = null,
    @field:Json(name = "floor_number") open var floorNumber: String? = null,
    @field:Json(name = "keypad_enabled") open var keypadEnabled: Boolean? = null,
    @field:Json(name = "directory_message") open var directoryMessage: String? = null,
    @field:Json(name = "sms_notifications") open var isSMSNotifications: Boolean? = false,
    @field:Json(name = "email_notifications") open var isEmailNotifications: Boolean? = false,
    @field:Json(name = "qr_key_enabled") open var isQRKeyEnabled: Boolean = false,
    @field:Json(name = "do_not_disturb") open var isDoNotDisturb: Boolean? = false,
    @field:Json(name = "preferences") open var preferences: UnitPreferences? = null,
    @field:Json(name = "time_zone_offset") open var timeZone: TimeZone = TimeZone.getDefault(),
    @field:Json(name = "connected_with_remote_lock") open var isUnitRemoteLockEnabled: Boolean? = false
) : APIResource() {

    /**
     * Relationship handle set from the payload; getBuilding resolves it against the inherited
     * context and yields null when the handle is absent.
     */
    private var building: HasOne<Building>? = null
    fun getBuilding(): Building? = building?.get(context)

    private var zone: HasOne<Zone>? = null
    fun getZone(): Zone? = zone?.get(context)

    private var devices: HasMany<Device>? = null
    fun getDevices(): List<Device>? = devices?.get(context)

    /**
     * Returns milliseconds until the soonest later open or close change across panels, or
     * Long.MAX_VALUE when there are no panels or none gives a later time.
     */
    @Throws(ParseException::class)
    fun getNearestPanelTimeUpdate(): Long {
        val currentDate = Calendar.getInstance()
        // Short US weekday name, lowercased and looked up in
        // TimeRestrictionsDevice.fullWeekDaysList; its index plus one becomes the day of month
        // below.
        val weekDay = currentDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)!!.lowercase()
        // Places the current time of day on the matching weekday of the fixed week starting 2020-06-01
        val currentTimeAsString = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-06-0${TimeRestrictionsDevice.fullWeekDaysList.indexOf(weekDay.lowercase()) + 1} ${currentDate.get(Calendar.HOUR_OF_DAY)}:${currentDate.get(Calendar.MINUTE)}:${currentDate.get(Calendar.SECOND)}")
        // Moves the calendar onto the mapped instant, so the differences below are measured from
        // it and not from the real current time.
        currentDate.time = currentTimeAsString
        var nearestDate = Long.MAX_VALUE
        // An open panel reports its next close and a closed one its next open; e.g. a mapped now
        // of 10:00:00 and a close at 12:00:00 on the same mapped day gives 7,200,000, kept if
        // smaller than every earlier candidate.
        getPanels()?.forEach { panel ->
            val nextDate = if (panel.isAvailableNow().first) {
                panel.nextTimeCalendarClose()
            } else {
                    panel.nextTimeCalendarOpens()
            }
            nextDate?.let {
                // Times equal to or before the mapped now are skipped, so only strictly later
                // changes count.
                if (it > currentTimeAsString!!) {
                    if (it.time - currentDate.timeInMillis < nearestDate) {
                        nearestDate = it.time - currentDate.timeInMillis
                    }

                }

            }
        }
        return nearestDate
    }

    private var panels: HasMany<Panel>? = null
    fun getPanels(): List<Panel>? = panels?.get(context)

    /**
     * Transient, so Moshi skips it; it holds only devices added through addOtherDevices.
     */
    @Transient
    val otherDevices = ArrayList<Device>()
    fun addOtherDevices(otherDevice: Device) {
        otherDevices.add(otherDevice)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Unit) return false
        if (!super.equals(other)) return false

        if (unitType != other.unitType) return false
        if (pin != other.pin) return false
        if (uniquePin != other.uniquePin) return false
        if (label != other.label) return false
        if (floorNumber != other.floorNumber) return false
        if (directoryMessage != other.directoryMessage) return false
        if (isSMSNotifications != other.isSMSNotifications) return false
        if (keypadEnabled != other.keypadEnabled) return false
        if (isEmailNotifications != other.isEmailNotifications) return false
        if (isQRKeyEnabled != other.isQRKeyEnabled) return false
        if (isDoNotDisturb != other.isDoNotDisturb) return false
        if (preferences != other.preferences) return false
        if (isUnitRemoteLockEnabled != other.isUnitRemoteLockEnabled) return false
        // Relationships are compared by resolving them through each object's context, so the
        // result depends on both contexts; timeZone is not compared at all.
        if (getZone() != other.getZone()) return false
        if (getBuilding() != other.getBuilding()) return false
        if (getPanels() != other.getPanels()) return false
        if (getDevices() != other.getDevices()) return false
        if (otherDevices != other.otherDevices) return false

        return true
    }

    /**
     * Hashes a subset of what equals checks, leaving out building and isUnitRemoteLockEnabled, so
     * objects that are equal still hash equally.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (unitType?.hashCode() ?: 0)
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + (uniquePin?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (floorNumber?.hashCode() ?: 0)
        result = 31 * result + (directoryMessage?.hashCode() ?: 0)
        result = 31 * result + (isSMSNotifications?.hashCode() ?: 0)
        result = 31 * result + (keypadEnabled?.hashCode() ?: 0)
        result = 31 * result + isQRKeyEnabled.hashCode()
        result = 31 * result + (isEmailNotifications?.hashCode() ?: 0)
        result = 31 * result + (isDoNotDisturb?.hashCode() ?: 0)
        result = 31 * result + (preferences?.hashCode() ?: 0)
        result = 31 * result + (getZone()?.hashCode() ?: 0)
        result = 31 * result + (getPanels()?.hashCode() ?: 0)
        result = 31 * result + (getDevices()?.hashCode() ?: 0)
        result = 31 * result + otherDevices.hashCode()
        return result
    }

    /**
     * Prints the zone handle rather than the resolved zone, and omits building, panels, devices
     * and otherDevices.
     */
    override fun toString(): String {
        return "Unit(unitType=$unitType, pin=$pin, keypadPin=$uniquePin, label=$label, timeZone=${timeZone.getDisplayName(Locale.US)}, floorNumber=$floorNumber, directoryMessage=$directoryMessage, isSMSNotifications=$isSMSNotifications, keypadEnabled=$keypadEnabled, isEmailNotifications=$isEmailNotifications, isQRKeyEnabled=$isQRKeyEnabled isDoNotDisturb=$isDoNotDisturb, preferences=$preferences, zone=$zone)"
    }
}
