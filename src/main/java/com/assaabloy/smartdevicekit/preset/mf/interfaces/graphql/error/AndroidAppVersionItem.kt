package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.c_2

/**
 * Every field is nullable and defaults to null, so a payload missing any of these keys still
 * decodes, and callers must handle null for each.
 */
@Serializable
data class AndroidAppVersionItem(
    @c_2("MaxOSVersion")
    val maxOSVersion: String? = null,
    @c_2("SequenceNo")
    val sequenceNo: Int? = null,
    @c_2("FirmwareVersions")
    val firmwareVersions: List<FirmwareVersionsItem>? = null,
    @c_2("SupportedDevices")
    val supportedDevices: List<String>? = null,
    @c_2("MinOSVersion")
    val minOSVersion: String? = null,
    @c_2("ReleaseDate")
    val releaseDate: String? = null,
    @c_2("NonProductionVersion")
    val nonProductionVersion: String? = null,
    @c_2("ForceUpdate")
    val forceUpdate: Boolean? = null,
    @c_2("PrecedingAppVersion")
    val precedingAppVersion: String? = null,
    @c_2("ProductionVersion")
    val productionVersion: String? = null
)
