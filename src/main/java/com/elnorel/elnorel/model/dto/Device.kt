/*
 * Maps a JSON:API "devices" resource to a mutable Kotlin object: Moshi fills the constructor
 * properties from the snake_case keys named in each Json annotation. Two more properties are
 * declared in the body with no Json name annotation. Equality, hashing and the text form are
 * written by hand and each covers a different subset of the properties, so any new property has to
 * be added to each of them on purpose.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.model.domain.BmxBaseReservationDeviceMap
import com.elnorel.elnorel.model.domain.BmxReservationTimeSpan
import com.elnorel.elnorel.network.rest.APIResource

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "devices")
open class Device(
    @field:Json(name = "name")
    var name: String? = null,
    @field:Json(name = "created_at")
    var createdAt: String? = null,
    @field:Json(name = "updated_at")
    var updatedAt: String? = null,
    @field:Json(name = "virtual_keys_enabled")
    var vkEnabled: Boolean = false,
    @field:Json(name = "swipe_to_open_enabled")
    var swipeToOpenEnabledOnDeviceLevel: Boolean = false,
    @field:Json(name = "time_restrictions")
    var timeRestrictions: MutableList<PanelTimeRestriction>? = null,
    @field:Json(name = "door_pin_enabled")
    var isDoorPinEnabled: Boolean = false
) : APIResource() {
    /**
     * Not compared in equals, hashed or printed, so two devices that differ only here are still
     * equal.
     */
    var activeReservation: BmxReservationTimeSpan? = null
    /**
     * Starts empty and is never null; equals compares it, but hashCode leaves it out.
     */
    val reservationTimeRestrictions: MutableList<BmxBaseReservationDeviceMap> = mutableListOf()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Device) return false
        // Both objects must first pass APIResource's own equality before the fields below are
        // compared.
        if (!super.equals(other)) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (type != other.type) return false
        if (vkEnabled != other.vkEnabled) return false
        if (swipeToOpenEnabledOnDeviceLevel != other.swipeToOpenEnabledOnDeviceLevel) return false
        if (timeRestrictions != other.timeRestrictions) return false
        if (isDoorPinEnabled != other.isDoorPinEnabled) return false
        if (reservationTimeRestrictions != other.reservationTimeRestrictions) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts from the superclass hash and then mixes in a subset of the properties compared in
        // equals, so equal devices always get equal hashes.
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
     * Leaves out timeRestrictions and both reservation properties.
     */
    override fun toString(): String =
        "Device(id=" + "$id" + ", name=" + "$name" +
                ", createdAt=" + "$createdAt" +
                ", updatedAt=" + "$updatedAt" +
                ", type=" + "$type" +
                ", vkEnabled=" + "$vkEnabled" + ")," +
                "swipeToOpenEnabledOnDeviceLevel=" +
                "$swipeToOpenEnabledOnDeviceLevel" + "," +
                 "isDoorPinEnabled=" + "$isDoorPinEnabled" + " "
}
