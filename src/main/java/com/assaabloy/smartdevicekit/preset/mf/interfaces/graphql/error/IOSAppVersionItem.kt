/*
 * Holds one iOS app version record: OS version bounds, supported devices, firmware versions,
 * release and update flags. Every field is nullable and defaults to null, so keys missing from the
 * input stay null, and list entries may be null too.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson maps the PascalCase keys through the field annotations; kotlinx.serialization ignores those
 * and uses the Kotlin property names.
 */
@Serializable
data class IOSAppVersionItem(

	@field:SerializedName("MaxOSVersion")
	val maxOSVersion: String? = null,

	@field:SerializedName("SequenceNo")
	val sequenceNo: Int? = null,

	@field:SerializedName("FirmwareVersions")
	val firmwareVersions: List<FirmwareVersionsItem?>? = null,

	@field:SerializedName("SupportedDevices")
	val supportedDevices: List<String?>? = null,

	@field:SerializedName("MinOSVersion")
	val minOSVersion: String? = null,

	@field:SerializedName("ReleaseDate")
	val releaseDate: String? = null,

	@field:SerializedName("NonProductionVersion")
	val nonProductionVersion: String? = null,

	@field:SerializedName("ForceUpdate")
	val forceUpdate: Boolean? = null,

	@field:SerializedName("PrecedingAppVersion")
	val precedingAppVersion: String? = null,

	@field:SerializedName("ProductionVersion")
	val productionVersion: String? = null
)
