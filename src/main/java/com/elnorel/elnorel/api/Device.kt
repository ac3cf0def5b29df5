/*
 * Models a JSON:API resource of type devices, carrying its name, timestamps, optional time
 * restrictions and per-device switches for virtual keys, swipe-to-open and door PIN. Besides the
 * JSON fields it holds an active reservation span and a list of reservation restrictions that code
 * sets directly. Equality and hashing combine these fields with the state that APIResource
 * compares in super.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.domain.model.BmxBaseReservationDeviceMap
import com.elnorel.elnorel.domain.model.BmxReservationTimeSpan
import com.elnorel.elnorel.model.dto.PanelTimeRestriction
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

/**
 * Represents a device
 */
@JsonApi(type = "devices")
open class Device(
        @Json(name = "name") var name: String? = null,
        @Json(name = "created_at") var createdAt: String? = null,
        @Json(name = "updated_at") var updatedAt: String? = null,
        @Json(name = "virtual_keys_enabled") var vkEnabled: Boolean = false,
        @Json(name = "swipe_to_open_enabled") var swipeToOpenEnabledOnDeviceLevel: Boolean = false,
        @Json(name = "time_restrictions") var timeRestrictions: List<PanelTimeRestriction>? = null,
        @Json(name = "door_pin_enabled") var isDoorPinEnabled: Boolean = false
) : APIResource(){
    var activeReservation: BmxReservationTimeSpan? = null
    /**
     * The reference cannot be reassigned, and its declared type is a read-only List even though
     * the object created is an ArrayList.
     */
    val reservationTimeRestrictions: List<BmxBaseReservationDeviceMap?> = ArrayList()

    /**
     * Two devices are equal only when super.equals agrees and every field checked here matches,
     * including reservationTimeRestrictions; activeReservation is never compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Device) return false
        if (!super.equals(other)) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (type != other.type) return false
        if (vkEnabled != other.vkEnabled) return false
        if (swipeToOpenEnabledOnDeviceLevel != other.swipeToOpenEnabledOnDeviceLevel) {
            return false
        }
        if (timeRestrictions != other.timeRestrictions) return false
        if (isDoorPinEnabled != other.isDoorPinEnabled) return false
        if (reservationTimeRestrictions != other.reservationTimeRestrictions) {
            return false
        }
        return true
    }

    /**
     * Starts from super.hashCode() and folds each field in with the multiplier 31, using 0 for a
     * null field; id and reservationTimeRestrictions are left out, so objects that equals treats
     * as equal still get equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + vkEnabled.hashCode()
        result = 31 * result + swipeToOpenEnabledOnDeviceLevel.hashCode()
        result = 31 * result + (timeRestrictions?.hashCode() ?: 0)
        result = 31 * result + isDoorPinEnabled.hashCode()
        return result
    }


    /**
     * Lists id, name, timestamps, type and the three flags, but leaves out the time restrictions
     * and all reservation data.
     */
    override fun toString(): String {
        return "Device(id=${this.id}, name=$name, createdAt=$createdAt, updatedAt=$updatedAt, type=$type, vkEnabled=$vkEnabled)," +
                "swipeToOpenEnabledOnDeviceLevel=$swipeToOpenEnabledOnDeviceLevel," +
                "isDoorPinEnabled=$isDoorPinEnabled" +
                " "
    }
}
