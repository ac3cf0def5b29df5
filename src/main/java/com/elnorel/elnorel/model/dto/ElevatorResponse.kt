/*
 * Response resource for an elevator call. It shares the elevator_calls type with the request body
 * and adds panel, unit and floor fields.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Objects built
 * through it read floorNumber as -1 and both ids as 0 until a payload sets them.
 */
@JsonApi(type = "elevator_calls")
class ElevatorResponse(
    var name: String? = null,
    @field:Json(name = "panel_id") var panelId: Long = 0,
    @field:Json(name = "unit_label") var unitLabel: String = "",
    @field:Json(name = "units_user_id") var unitsUserId: Long = 0,
    @field:Json(name = "floor_number") var floorNumber: Int = -1
) : APIResource() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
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
        // Long.hashCode XORs the high and low 32 bits, so a panelId of 4294967297 hashes to 0.
        result = 31 * result + panelId.hashCode()
        result = 31 * result + unitLabel.hashCode()
        result = 31 * result + unitsUserId.hashCode()
        result = 31 * result + floorNumber
        return result
    }

    override fun toString(): String {
        return "ElevatorResponse(name=$name, panelId=$panelId, unitLabel='$unitLabel', unitsUserId=$unitsUserId, floorNumber=$floorNumber)"
    }


}
