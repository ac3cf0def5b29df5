package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json as JsonName

enum class DeviceType(val value: String) {
    @JsonName(name = "panels") PANEL("panels"),
    @JsonName(name = "keypads") KEYPAD("keypads"),
    @JsonName(name = "elevators") ELEVATOR("elevators"),
    @JsonName(name = "key_lockers") KEY_LOCKER("key_lockers"),
    @JsonName(name = "remote_locks") REMOTE_LOCK("remote_locks"),
    @JsonName(name = "cloud_keyz_controllers") CLOUD_KEYZ_CONTROLLER("cloud_keyz_controllers"),
    @JsonName(name = "access_points") ACCESS_POINT("access_points");

    /**
     * Interpolation yields the wire name, for example "key_lockers". Each value must match its
     * JsonName.
     */
    override fun toString() = value
}
