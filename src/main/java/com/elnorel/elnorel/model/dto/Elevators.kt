/*
 * Carries a JSON:API "elevators" resource with two optional second counts, the opening delay and
 * the open duration, on top of the Device fields; equality and hashing combine the Device result
 * with both counts.
 */
package com.elnorel.elnorel.model.dto

import moe.banana.jsonapi2.JsonApi

import com.squareup.moshi.Json

@JsonApi(type = "elevators")
class Elevators(

        @field:Json(name = "open_delay_in_sec")
        var delay: Int? = null,

        @field:Json(name = "open_duration_in_sec")
        var duration: Int? = null
) : Device() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Elevators) return false
        if (!super.equals(other)) return false
        if (delay != other.delay) return false
        if (duration != other.duration) return false
        if (!super.equals(other)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // A null count adds 0, so a null delay and a delay of 0 hash alike; for example, a super
        // hash of 7 with delay 3 gives 31*7+3 = 220.
        result = 31 * result + (delay ?: 0)
        result = 31 * result + (duration ?: 0)
        result = 31 * result + super.hashCode()
        return result
    }

    override fun toString(): String {
        return "Elevators(delay=$delay, duration=$duration) super ${super.toString()}"
    }
}
