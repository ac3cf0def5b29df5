/*
 * Request resource for an elevator call that carries its unit and panel as JSON:API relationships
 * and is ordered by id.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "elevator_calls")
class ElevatorQueryBody : APIResource(), Comparable<ElevatorQueryBody> {
    var unit: HasOne<Unit>? = null
    var panel: HasOne<Panel>? = null

    /**
     * compareValues puts a null id before any value. Only longId is compared, so two bodies with
     * the same id but different relationships compare as 0.
     */
    override fun compareTo(other: ElevatorQueryBody) = compareValues(longId, other.longId)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This requires an exact class match, so a subclass instance is never equal to this one.
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as ElevatorQueryBody

        if (unit != other.unit) return false
        if (panel != other.panel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (unit?.hashCode() ?: 0)
        result = 31 * result + (panel?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ElevatorQueryBody(unit=$unit, panel=$panel)"
    }


}
