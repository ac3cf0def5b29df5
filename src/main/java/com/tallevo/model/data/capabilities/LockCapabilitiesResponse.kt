/*
 * Holds a lock's capability description as parsed from a JSON response, with Gson's SerializedName
 * mapping the "autolock" key onto autoLock. Every field is nullable, so a key missing from the
 * payload reads as null, not as false or zero.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

/**
 * Only the last seven parameters have defaults, so no no-argument constructor exists. If Gson
 * builds this class without running its constructor, those defaults are skipped and absent keys
 * are left null.
 */
data class LockCapabilitiesResponse(
    val type: Int?,
    val bluetooth: Boolean?,
    val concurrentBLE: Int?,
    val supportsFastBridge: Boolean?,
    val doorSense: Boolean?,
    val zwave: Boolean?,
    val homekit: Boolean?,
    val hasSpeaker: Boolean?,
    val rtc: Boolean?,
    val scheduledSmartAlerts: Boolean?,
    val led: Boolean?,
    val standalone: Boolean?,
    val integratedDeadbolt: Boolean?,
    val hasIntegratedWiFi: Boolean?,
    val hasQRCode: Boolean?,
    @SerializedName("autolock") val autoLock: List<AutoLockCapabilityResponse>?,
    val chipset: List<ChipsetResponse>?,
    val chipSets: Map<String, String>?,
    val hardwareProfiles: List<HardwareProfileResponse>?,
    val validAccessories: List<HardwareProfileResponse>?,
    val wifiFrequencies: List<WifiFrequencyResponse>?,
    val batteryType: BatteryResponse?,
    val lockPositionDetection: LockPositionDetectionResponse?,
    val calibrationType: CalibrationResponse?,
    val installInstructions: InstallInstructionsResponse?,
    val hostLock: HostLockCapabilitiesResponse?,
    val supportedProtocols: List<String>?,
    val hostLockRequiresAuthorization: Boolean?,
    val masterPinSlot: Int? = null,
    val supportedModules: List<String>? = listOf(),
    val supportsAtomicPins: Boolean? = false,
    val entryCodeSlots: Boolean? = false,
    val uxCapabilities: UxCapabilitiesModel? = UxCapabilitiesModel(false, false),
    val pinLengthMax: Int? = null,
    val pinLengthMin: Int? = null
)
