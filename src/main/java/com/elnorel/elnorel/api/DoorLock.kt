/*
 * Holds a door lock's name and its open delay and open duration in seconds, read from JSON.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import java.io.Serializable

data class DoorLock(
    val name: String?,
    @Json(name = "open_delay_in_sec")
    val openDelayInSec: Int,
    @Json(name = "open_duration_in_sec")
    val openDurationInSec: Int
) : Serializable
