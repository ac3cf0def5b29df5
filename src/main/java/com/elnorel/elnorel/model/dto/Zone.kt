/*
 * Models a zone resource in JSON:API form, with a name and a to-one link to its building that is
 * resolved through the resource's document context.
 */
package com.elnorel.elnorel.model.dto

import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

@JsonApi(type = "zones")
class Zone(
    var name: String? = null
) : Resource() {

    private var building: HasOne<Building>? = null

    fun getBuilding(): Building? {
        // Returns null when no building relationship is set.
        return building?.get(context)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Zone) return false
        if (!super.equals(other)) return false

        if (name != other.name) return false
        // Equality and the hash both resolve the building, so they depend on the linked document
        // as well as on the name.
        if (getBuilding() != other.getBuilding()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (getBuilding()?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Prints the raw relationship object rather than the resolved building.
        return "Zone(name=$name, building=$building)"
    }

}
