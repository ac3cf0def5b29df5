/*
 * Models a call status as a JSON:API resource of type "call_statuses". It holds the status, a
 * multiple-devices flag and a creation time, plus a private HasOne link to its Call that
 * getDetails resolves.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import java.util.Date
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "call_statuses")
class CallState(
    var status: CallStatus = CallStatus.UNKNOWN,
    @field:Json(name = "multiple_devices") var multipleDevices: Boolean = false,
    @field:Json(name = "created_at") var createdAt: Date? = null
) : APIResource() {
    /**
     * getDetails resolves this link against the resource's own document and gives null when no
     * link was set.
     */
    private var call: HasOne<Call>? = null

    /** Returns [Call] as a value. */
    fun getDetails(): Call? = call?.get(document)

    /**
     * The call relationship is left out of equals and hashCode, so two states that differ only in
     * their Call compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is CallState -> {
                super.equals(other) &&
                    status == other.status &&
                    multipleDevices == other.multipleDevices &&
                    createdAt == other.createdAt
            }
            else -> false
        }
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
