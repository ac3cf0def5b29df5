/*
 * Serializable record of one firmware version entry, with every field optional.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import kotlinx.serialization.Serializable
import app.serialization.NameAlias

/**
 * Each field defaults to null, so decoding succeeds when any key is missing; the release date is
 * kept as a plain integer.
 */
@Serializable
data class FirmwareVersionsItem(
    @NameAlias("DeviceType")
    val deviceType: String? = null,
    @NameAlias("SequenceNo")
    val sequenceNo: Int? = null,
    @NameAlias("PrecedingFirmwareVersion")
    val precedingFirmwareVersion: String? = null,
    @NameAlias("Version")
    val version: String? = null,
    @NameAlias("HardwareVariant")
    val hardwareVariant: String? = null,
    @NameAlias("ReleaseDate")
    val releaseDate: Int? = null,
    @NameAlias("ForceUpdate")
    val forceUpdate: Boolean? = null
)
