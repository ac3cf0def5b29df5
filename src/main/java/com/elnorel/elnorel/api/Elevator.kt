/*
 * Models an elevator resource with an opening delay and duration in seconds, as its JSON names
 * say. It also nests the JSON:API types and the Retrofit call for an elevator request: a body
 * naming a unit and a panel is posted to the elevator endpoint, and the answer carries panel, unit
 * and floor details. Each class compares by its own fields plus its superclass's equality.
 */
package com.elnorel.elnorel.api

import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource
import com.elnorel.elnorel.model.dto.Panel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Both fields are nullable and default to null, and hashCode counts a null as 0.
 */
@JsonApi(type = "elevators")
class Elevator(@field:com.squareup.moshi.Json(name = "open_delay_in_sec") var delay: Int? = null,
               @field:com.squareup.moshi.Json(name = "open_duration_in_sec") var duration: Int? = null) : Resource() {

       /**
        * The request and the response share the elevator_calls JSON:API type.
        */
       @JsonApi(type = "elevator_calls")
    class ElevatorQueryBody : APIResource(), Comparable<ElevatorQueryBody>{
        var unit: HasOne<Unit>? = null
        var panel: HasOne<Panel>? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // This is an exact class match, unlike the is check in Elevator.equals, so an instance
            // of a subclass never equals this type.
            if (javaClass != other?.javaClass) return false
            if (!super.equals(other)) return false

            other as ElevatorQueryBody

            if (unit != other.unit) return false
            if (panel != other.panel) return false

            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            // Example: with super hash h and a null unit and panel, the result is 31*(31*h+0)+0 =
            // 961*h.
            result = 31 * result + (unit?.hashCode() ?: 0)
            result = 31 * result + (panel?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ElevatorQueryBody(unit=$unit, panel=$panel)"
        }
        override fun compareTo(other: ElevatorQueryBody): Int {
            // Orders by longId alone, so unit and panel play no part in the order.
            return compareValues(longId, other.longId)
        }
    }

    interface ElevatorApi {
        @POST("elevator")
        fun unlockElevator(@Body body: ElevatorQueryBody): Call<ElevatorResponse>
    }

    /**
     * When built with no arguments, both ids are 0 and floorNumber is -1; name is the only
     * nullable field.
     */
    @JsonApi(type = "elevator_calls")
    class ElevatorResponse(var name: String? = null,
                           @field:com.squareup.moshi.Json(name = "panel_id") var panelId: Long = 0L,
                           @field:com.squareup.moshi.Json(name = "unit_label") var unitLabel: String = "",
                           @field:com.squareup.moshi.Json(name = "units_user_id") var unitsUserId: Long = 0L,
                           @field:com.squareup.moshi.Json(name = "floor_number") var floorNumber: Int = -1) : APIResource() {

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
            // The Int is added as it is, while the Long fields go through hashCode, which folds
            // their 64 bits into an Int.
            result = 31 * result + floorNumber
            return result
        }

        override fun toString(): String {
            return "ElevatorResponse(name=$name, panelId=$panelId, unitLabel='$unitLabel', unitsUserId=$unitsUserId, floorNumber=$floorNumber)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses is rather than a class check, so a subclass of Elevator can compare equal here if
        // super.equals agrees.
        if (other !is Elevator) return false
        if (!super.equals(other)) return false

        if (delay != other.delay) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Duration is mixed in before delay, the reverse of the order in equals, which only
        // changes the value. Example: with h=1, duration 3 and delay 5, the result is
        // 31*(31*1+3)+5 = 1059.
        result = 31 * result + (duration ?: 0)
        result = 31 * result + (delay ?: 0)
        return result
    }

    override fun toString(): String {
        return "Elevator(delay=$delay, duration=$duration)"
    }


}
