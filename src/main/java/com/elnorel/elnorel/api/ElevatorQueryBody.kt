/*
 * Defines the JSON:API "elevator_calls" resource sent for an elevator call, linking a unit and a
 * panel through has-one relationships.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.Panel
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "elevator_calls")
class ElevatorQueryBody() : APIResource(), Comparable<ElevatorQueryBody> {

    var unit: HasOne<Unit>? = null
    var panel: HasOne<Panel>? = null

    /**
     * Orders by the base resource's longId; compareValues sorts nulls first.
     */
    override fun compareTo(other: ElevatorQueryBody): Int {
        return compareValues(longId, other.longId)
    }

    /**
     * Equality needs the exact same class, equal base fields, and equal unit and panel links.
     * hashCode folds in the same fields, so equal bodies hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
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
