/*
 * Holds one app version record as a serializable data class, with OS version bounds, release and
 * version strings, supported devices, firmware versions and a force-update flag.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.NameAlias

/**
 * Every property is nullable and defaults to null, so kotlinx.serialization treats each field as
 * optional and leaves any missing one null.
 */
@Serializable
data class AndroidAppVersionItem(
    @NameAlias("MaxOSVersion")
    val maxOSVersion: String? = null,
    @NameAlias("SequenceNo")
    val sequenceNo: Int? = null,
    @NameAlias("FirmwareVersions")
    val firmwareVersions: List<FirmwareVersionsItem>? = null,
    @NameAlias("SupportedDevices")
    val supportedDevices: List<String>? = null,
    @NameAlias("MinOSVersion")
    val minOSVersion: String? = null,
    @NameAlias("ReleaseDate")
    val releaseDate: String? = null,
    @NameAlias("NonProductionVersion")
    val nonProductionVersion: String? = null,
    @NameAlias("ForceUpdate")
    val forceUpdate: Boolean? = null,
    @NameAlias("PrecedingAppVersion")
    val precedingAppVersion: String? = null,
    @NameAlias("ProductionVersion")
    val productionVersion: String? = null
)
