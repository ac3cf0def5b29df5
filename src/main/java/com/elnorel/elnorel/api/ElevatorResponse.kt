/*
 * Holds the JSON:API "elevator_calls" resource returned for an elevator call, with Moshi mapping
 * the snake_case JSON names onto the Kotlin properties. Equality, hashing and the text form cover
 * the base resource plus all five fields.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

/**
 * When the constructor is called without arguments, the defaults are a null name, 0 for both ids,
 * an empty label and -1 for the floor.
 */
@JsonApi(type = "elevator_calls")
class ElevatorResponse(

        var name: String? = null,

        @field:Json(name = "panel_id")
        var panelId: Long = 0,

        @field:Json(name = "unit_label")
        var unitLabel: String = "",

        @field:Json(name = "units_user_id")
        var unitsUserId: Long = 0,

        @field:Json(name = "floor_number")
        var floorNumber: Int = -1

) : APIResource() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ElevatorResponse

        if (name != other.name) return false
        if (panelId != other.panelId) return false
        if (unitLabel != other.unitLabel) return false
        if (unitsUserId != other.unitsUserId) return false
        if (floorNumber != other.floorNumber) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + panelId.hashCode()
        result = 31 * result + unitLabel.hashCode()
        result = 31 * result + unitsUserId.hashCode()
        // floorNumber is an Int, whose hash is its own value, so it is added directly.
        result = 31 * result + floorNumber
        return result
    }

    override fun toString(): String {
        return "ElevatorResponse(name=$name, panelId=$panelId, unitLabel='$unitLabel', unitsUserId=$unitsUserId, floorNumber=$floorNumber)"
    }


}
