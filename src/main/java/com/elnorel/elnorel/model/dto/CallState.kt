/*
 * Holds one JSON:API "call_statuses" resource with its status, a multiple-devices flag, a creation
 * time and a link to a Call. The linked Call is looked up in the containing document only when
 * details is read. equals and hashCode combine the base resource's checks with the three attribute
 * fields.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import java.util.Date
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "call_statuses")
class CallState(
    var status: CallStatus = CallStatus.UNKNOWN,
    @field:Json(name = "multiple_devices")
    var multipleDevices: Boolean = false,
    @field:Json(name = "created_at")
    var createdAt: Date? = null
) : APIResource() {

    /**
     * This is a relationship reference only, and its target is reached through details. It is left
     * out of equals, hashCode and toString.
     */
    private var call: HasOne<Call>? = null

    // Resolves the related call from the including document
    val details: Call?
        get() = call?.get(document)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallState) return false
        if (!super.equals(other)) return false

        if (status != other.status) return false
        if (multipleDevices != other.multipleDevices) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + multipleDevices.hashCode()
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CallState(status=$status, multipleDevices=$multipleDevices, createdAt=$createdAt)"
    }
}
