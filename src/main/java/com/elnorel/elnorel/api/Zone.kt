/*
 * JSON:API resource of type "zones" with an optional name and a has-one link to a Building, which
 * is resolved through the resource's context each time it is asked for. Equality and hash combine
 * the base Resource's result with the name and the resolved building.
 */
package com.elnorel.elnorel.api

import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

@JsonApi(type = "zones")
class Zone(
    var name: String? = null
): Resource() {
    private var building: HasOne<Building>? = null

    fun getBuilding(): Building? = building?.get(context)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Zone) return false
        if (!super.equals(other)) return false

        if (name != other.name) return false
        if (getBuilding() != other.getBuilding()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (getBuilding()?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the raw link, not the resolved Building.
     */
    override fun toString(): String {
        return "Zone(name=$name, building=$building)"
    }


}
