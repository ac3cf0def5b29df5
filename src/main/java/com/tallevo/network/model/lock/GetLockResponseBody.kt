package com.tallevo.network.model.lock

import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.RuleScheduleData
import com.tallevo.model.data.credentials.CredentialData
import com.tallevo.network.model.bridge.GetBridgeResponseBody
import com.google.gson.annotations.SerializedName

/**
 * Represents the top level lock model as returned by the lock endpoint.
 */
data class GetLockResponseBody(
    @SerializedName("LockName") val lockName: String?,
    @SerializedName("Type") val type: Int?,
    @SerializedName("Created") val created: String?,
    @SerializedName("Updated") val updated: String?,
    @SerializedName("LockID") val lockId: String?,
    @SerializedName("HouseID") val houseId: String?,
    @SerializedName("HouseName") val houseName: String?,
    @SerializedName("Calibrated") val calibrated: Boolean?,
    @SerializedName("timeZone") val timezone: String?,
    @SerializedName("battery") val battery: Double?,
    @SerializedName("batteryInfo") val batteryInfoData: BatteryInfoData?,
    @SerializedName("batteryWarningPopup") val batteryWarningPopup: BatteryWarningPopupData?,
    @SerializedName("hostLockInfo") val hostLockInfo: HostLockInfoData?,
    @SerializedName("hostHardwareID") val hostHardwareId: String?,
    @SerializedName("supportsEntryCodes") val supportsEntryCodes: Boolean?,
    @SerializedName("remoteOperateSecret") val remoteOperateSecret: String?,
    @SerializedName("HomeKitSetupPayload") val homeKitSetupPayload: String?,
    @SerializedName("skuNumber") val sku: String?,
    @SerializedName("macAddress") val macAddress: String?,
    @SerializedName("SerialNumber") val serialNumber: String?,
    @SerializedName("LockStatus") val lockStatus: LockStatus?,
    @SerializedName("currentFirmwareVersion") val firmware: Map<String, String>?,
    @SerializedName("homeKitEnabled") val isHomeKitEnabled: Boolean?,
    @SerializedName("zWaveEnabled") val isZWaveEnabled: Boolean?,
    @SerializedName("isGalileo") val isGalileo: Boolean?,
    @SerializedName("Bridge") val connectedBridge: GetBridgeResponseBody?,
    @SerializedName("OfflineKeys") val offlineKeys: Map<String, List<OfflineKeyData>>?,
    @SerializedName("parametersToSet") val parametersToSet: Map<String, Long>?,
    @SerializedName("users") val users: Map<String, BasicUserInformation>?,
    @SerializedName("invitations") val invitations: List<InvitationData>?,
    @SerializedName("pubsubChannel") val pubsubChannel: String?,
    @SerializedName("ruleHash") val ruleHash: Map<String, RuleScheduleData.OtherSchedules>?,
    @SerializedName("geofenceLimits") val geofenceLimits: GeofenceLimitsData?,
    @SerializedName("pins") val pins: Map<Credential.State, List<CredentialData>>?,
    @SerializedName("doorStateOpenTimeout") val doorAjarTiming: Int?,
    @SerializedName("keypad") val connectedKeypad: BasicKeypadInformation?,
    @SerializedName("messagingProtocol") val messagingProtocol: String?,
    @SerializedName("messagingURL") val messagingUrl: String?
)
