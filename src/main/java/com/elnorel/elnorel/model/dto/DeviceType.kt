package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

enum class DeviceType(val value: String) {
    @Json(name = "panels") PANEL("panels"),
    @Json(name = "keypads") KEYPAD("keypads"),
    @Json(name = "elevators") ELEVATOR("elevators"),
    @Json(name = "key_lockers") KEY_LOCKER("key_lockers"),
    @Json(name = "remote_locks") REMOTE_LOCK("remote_locks"),
    @Json(name = "cloud_keyz_controllers") CLOUD_KEYZ_CONTROLLER("cloud_keyz_controllers"),
    @Json(name = "access_points") ACCESS_POINT("access_points");

    /**
     * Interpolation yields the wire name, for example "key_lockers". Each value must match its
     * Json.
     */
    override fun toString() = value
}
