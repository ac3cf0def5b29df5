/*
 * Holds a named lock's open delay and open duration, both in seconds, with hand-written equality,
 * hashing and text over all three fields.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import java.io.Serializable

class DoorLock(
    val name: String?,
    @field:Json(name = "open_delay_in_sec")
    val openDelayInSec: Int,
    @field:Json(name = "open_duration_in_sec")
    val openDurationInSec: Int
): Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DoorLock) return false

        if (name != other.name) return false
        if (openDelayInSec != other.openDelayInSec) return false
        return openDurationInSec == other.openDurationInSec
    }

    override fun hashCode(): Int {
        // The Int fields join the hash unchanged: name null, delay 2 and duration 5 give
        // (0·31+2)·31+5 = 67.
        var result = name?.hashCode() ?: 0
        result = 31 * result + openDelayInSec
        result = 31 * result + openDurationInSec
        return result
    }

    override fun toString(): String {
        return "DoorLock(name=$name, openDelayInSec=$openDelayInSec, openDurationInSec=$openDurationInSec)"
    }
}
