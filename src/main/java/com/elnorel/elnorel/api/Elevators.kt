/*
 * Extends Device as the JSON:API "elevators" resource, adding the optional open delay and open
 * duration in seconds read from open_delay_in_sec and open_duration_in_sec.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "elevators")
class Elevators (@field:Json(name = "open_delay_in_sec")
                  var delay: Int? = null,
                  @field:Json(name = "open_duration_in_sec")
                  var duration: Int? = null) : Device() {

    /**
     * Uses an is-check rather than a class comparison, so an instance of a subclass can pass; two
     * null delays compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Elevators) return false
        if (!super.equals(other)) return false

        other as Elevators

        if (delay != other.delay) return false
        if (duration != other.duration) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // A null delay or duration adds 0, the same as a stored 0, so those two cases hash alike.
        result = 31 * result + (delay ?: 0)
        result = 31 * result + (duration ?: 0)
        result = 31 * result + super.hashCode()
        return result
    }

    override fun toString(): String {
        return "Elevators(delay=$delay, duration=$duration) super ${super.toString()}"
    }
}
