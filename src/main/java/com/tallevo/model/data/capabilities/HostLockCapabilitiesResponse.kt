/*
 * Describes a host lock's features. Each Boolean flag is nullable, so a missing value differs from
 * false. Three option lists use the nested types of UnitySettingsResponse, and install
 * instructions are optional.
 */
package com.tallevo.model.data.capabilities

data class HostLockCapabilitiesResponse(
    val insideLED: Boolean?,
    val wrongCode: Boolean?,
    val shutdownTime: Boolean?,
    val oneTouch: Boolean?,
    val hasModelNumber: Boolean?,
    val hasSerialNumber: Boolean?,
    val integratedKeypad: Boolean?,
    val integratedDoorbolt: Boolean?,
    val entryCodeSlots: Boolean?,
    val languages: List<UnitySettingsResponse.UnityLanguage>,
    val volume: List<UnitySettingsResponse.UnityVolume>,
    val operatingModes: List<UnitySettingsResponse.UnityOperatingMode>,
    val installInstructions: InstallInstructions?
)
