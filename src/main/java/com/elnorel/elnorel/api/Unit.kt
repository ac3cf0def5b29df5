/*
 * Models a JSON:API "units" resource on top of APIResource. Attributes map through Moshi field
 * names, while zone, building, panels and devices are held as relationship links that the getters
 * resolve against the resource context. A separate in-memory list collects extra devices that
 * never take part in serialization. getNearestPanelTimeUpdate combines the resolved panels with
 * the current clock to work out how long until any panel next changes state.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Panel
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@JsonApi(type = "units")
class Unit(
    @field:Json(name = "unit_type") var unitType: String? = null,
    var pin: String? = null,
    @field:Json(name = "unique_pin") var uniquePin: String? = null,
    var label: String? = null,
    @field:Json(name = "floor_number") var floorNumber: String? = null,
    @field:Json(name = "keypad_enabled") var keypadEnabled: Boolean? = null,
    @field:Json(name = "directory_message") var directoryMessage: String? = null,
    @field:Json(name = "sms_notifications") var isSMSNotifications: Boolean? = java.lang.Boolean.FALSE,
    @field:Json(name = "email_notifications") var isEmailNotifications: Boolean? = java.lang.Boolean.FALSE,
    @field:Json(name = "qr_key_enabled") var isQRKeyEnabled: Boolean = false,
    @field:Json(name = "do_not_disturb") var isDoNotDisturb: Boolean? = false,
    @field:Json(name = "preferences") var preferences: UnitPreferences? = null,
    @field:Json(name = "time_zone_offset") var timeZone: TimeZone = TimeZone.getDefault(),
    @field:Json(name = "connected_with_remote_lock") var isUnitRemoteLockEnabled: Boolean? = false
) : APIResource() {

    /**
     * These links stay unresolved until a getter passes them the resource context. Each getter
     * returns null when its link itself is null.
     */
    private var zone: HasOne<Zone>? = null
    private var building: HasOne<Building>? = null
    private var panels: HasMany<Panel>? = null
    private var devices: HasMany<Device>? = null

    @Transient private val otherDevices = ArrayList<Device>()

    fun addOtherDevices(otherDevice: Device){
        otherDevices.add(otherDevice)
    }

    /**
     * Compares super state, every attribute except timeZone, the resolved relationships and
     * otherDevices.
     */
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
        if (getZone() != other.getZone()) return false
        if (getBuilding() != other.getBuilding()) return false
        if (getPanels() != other.getPanels()) return false
        if (getDevices() != other.getDevices()) return false
        if (otherDevices != other.otherDevices) return false

        return true
    }

    /**
     * Hashes a subset of what equals checks, leaving out timeZone, building and
     * isUnitRemoteLockEnabled, so equal units still produce equal hashes.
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
     * uniquePin is printed under the name keypadPin, and zone is printed as the relationship link
     * rather than the resolved Zone.
     */
    override fun toString(): String {
        return "Unit(unitType=" + unitType + ", pin=" + pin + ", keypadPin=" + uniquePin + ", label=" + label + ", timeZone=" +
                this.timeZone.getDisplayName(Locale.US) + ", floorNumber=" + floorNumber + ", directoryMessage=" + directoryMessage +
                ", isSMSNotifications=" + isSMSNotifications + ", keypadEnabled=" + keypadEnabled +
                ", isEmailNotifications=" + isEmailNotifications + ", isQRKeyEnabled=" + isQRKeyEnabled +
                " isDoNotDisturb=" + isDoNotDisturb + ", preferences=" + preferences + ", zone=" + zone + ")"
    }

    fun getZone(): Zone? = zone?.get(context)

    fun getDevices(): List<Device>? = devices?.get(context)

    fun getBuilding(): Building? = building?.get(context)

    fun getOtherDevices(): ArrayList<Device> {
        return otherDevices
    }

    fun getPanels(): List<Panel>? = panels?.get(context)

    // Milliseconds until the nearest panel opens or closes, or Long.MAX_VALUE if none does.
    @Throws(ParseException::class)
    fun getNearestPanelTimeUpdate(): Long {
        // The short US day name is lowercased, so Monday becomes "mon".
        val today = Calendar.getInstance().getDisplayName(
                Calendar.DAY_OF_WEEK,
                Calendar.SHORT,
                Locale.US
        ).lowercase()


        lateinit var timeToUpdate: Date
        val zoneCalendar = Calendar.getInstance()
        // Hour, minute and second come from the device's default time zone, not from this unit's
        // timeZone.
        val hour = zoneCalendar[Calendar.HOUR_OF_DAY]
        val minutes = zoneCalendar[Calendar.MINUTE]
        val seconds = zoneCalendar[Calendar.SECOND]


        // indexOf returns -1 when today is not in the list, which makes dayIndex 0.
        val dayIndex: Int = TimeRestrictionsDevice.fullWeekDaysList.indexOf(today.lowercase()) + 1
        // Places the current weekday and time of day on a fixed reference week. The panel open and
        // close Dates below are measured against this instant, so they only give meaningful gaps
        // if they lie on the same week.
        timeToUpdate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .parse("2020-06-0$dayIndex $hour:$minutes:$seconds")
        zoneCalendar.time = timeToUpdate

        // Stays Long.MAX_VALUE when there are no panels or when no panel has a later time.
        var minimalTimeForUpdate = Long.MAX_VALUE

        this.getPanels()?.forEach {
            // For a panel that is open now, the next event is its close; for one that is closed,
            // it is its next open. Only the first element of the Pair from isAvailableNow is used.
            val t: Date? = if (it.isAvailableNow().first) {
                it.nextTimeCalendarClose()
            } else {
                it.nextTimeCalendarOpens()
            }
            if (t != null) {
                // Only times strictly after the reference instant count, and the smallest positive
                // gap wins. For example, gaps of 3600000 and 600000 ms give 600000.
                if (t.compareTo(timeToUpdate) > 0) {
                    if (t.time - timeToUpdate.time < minimalTimeForUpdate) {
                        minimalTimeForUpdate = t.time - timeToUpdate.time
                    }
                }
            }
        }
        return minimalTimeForUpdate
    }
}
