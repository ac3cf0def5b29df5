package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.c_2

/**
 * All fields default to null, so partial entries still decode; callers must treat a null
 * forceUpdate separately from false.
 */
@Serializable
data class FirmwareVersionsItem(
    @c_2("DeviceType")
    val deviceType: String? = null,
    @c_2("SequenceNo")
    val sequenceNo: Int? = null,
    @c_2("PrecedingFirmwareVersion")
    val precedingFirmwareVersion: String? = null,
    @c_2("Version")
    val version: String? = null,
    @c_2("HardwareVariant")
    val hardwareVariant: String? = null,
    @c_2("ReleaseDate")
    val releaseDate: Int? = null,
    @c_2("ForceUpdate")
    val forceUpdate: Boolean? = null
)
