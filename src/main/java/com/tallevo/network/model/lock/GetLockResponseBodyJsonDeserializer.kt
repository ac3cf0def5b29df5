/*
 * Builds a GetLockResponseBody by hand from a lock JSON object. Each key is read by its exact,
 * case-sensitive wire name and passed to the constructor under the model's own parameter name.
 * Scalars are read straight from the element. Nested objects, lists and maps go back through the
 * Gson context, so the @SerializedName mappings or adapters for those types still apply. Any key
 * missing from the object becomes null in the result.
 */
package com.tallevo.network.model.lock

import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.RuleScheduleData
import com.tallevo.model.data.credentials.CredentialData
import com.tallevo.network.model.bridge.GetBridgeResponseBody
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Exists because wire keys differ from the model's parameter names, such as skuNumber to sku and
 * doorStateOpenTimeout to doorAjarTiming.
 */
class GetLockResponseBodyJsonDeserializer : JsonDeserializer<GetLockResponseBody> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GetLockResponseBody {
        // The body must be a JSON object; any other element, including JsonNull, makes this cast
        // throw ClassCastException.
        val jsonObject = json as JsonObject

        // get returns null for a key that is absent, and ?. carries that null into the property
        // instead of failing.
        val lockName = jsonObject.get("LockName")?.asString
        val type = jsonObject.get("Type")?.asInt
        val created = jsonObject.get("Created")?.asString
        val updated = jsonObject.get("Updated")?.asString
        val lockID = jsonObject.get("LockID")?.asString
        val houseID = jsonObject.get("HouseID")?.asString
        val houseName = jsonObject.get("HouseName")?.asString
        val calibrated = jsonObject.get("Calibrated")?.asBoolean
        // Key casing is mixed on the wire (LockName, timeZone, battery), and get matches
        // case-sensitively, so each string must match the payload exactly.
        val timezone = jsonObject.get("timeZone")?.asString
        val battery = jsonObject.get("battery")?.asDouble
        // The explicit type arguments on let fix the return type of the generic
        // context.deserialize call, which could not be inferred from the lambda alone.
        val batteryInfo = jsonObject.get("batteryInfo")?.let<JsonElement, BatteryInfoData> { batteryInfo ->
            context.deserialize(batteryInfo, BatteryInfoData::class.java)
        }
        val batteryWarningPopup = jsonObject.get("batteryWarningPopup")?.let<JsonElement, BatteryWarningPopupData> { batteryWarningPopup ->
            context.deserialize(batteryWarningPopup, BatteryWarningPopupData::class.java)
        }
        val hostLockInfo = jsonObject.get("hostLockInfo")?.let<JsonElement, HostLockInfoData> { hostLockInfo ->
            context.deserialize(hostLockInfo, HostLockInfoData::class.java)
        }
        val hostHardwareID = jsonObject.get("hostHardwareID")?.asString
        val supportsEntryCodes = jsonObject.get("supportsEntryCodes")?.asBoolean
        val remoteOperateSecret = jsonObject.get("remoteOperateSecret")?.asString
        val homeKitSetupPayload = jsonObject.get("HomeKitSetupPayload")?.asString
        val skuNumber = jsonObject.get("skuNumber")?.asString
        val macAddress = jsonObject.get("macAddress")?.asString
        val serialNumber = jsonObject.get("SerialNumber")?.asString
        val lockStatus = jsonObject.get("LockStatus")?.let<JsonElement, LockStatus> { lockStatus ->
            context.deserialize(lockStatus, LockStatus::class.java)
        }
        // Anything other than a JSON object is treated as an empty version map
        val currentFirmwareVersion = jsonObject.get("currentFirmwareVersion")?.let<JsonElement, Map<String, String>> { currentFirmwareVersion ->
            when (currentFirmwareVersion) {
                is JsonObject -> context.deserialize(currentFirmwareVersion, object : TypeToken<Map<String, String>>() {}.type)
                else -> emptyMap()
            }
        }
        val homeKitEnabled = jsonObject.get("homeKitEnabled")?.asBoolean
        val zwaveEnabled = jsonObject.get("zWaveEnabled")?.asBoolean
        val isGalileo = jsonObject.get("isGalileo")?.asBoolean
        // Passing the nested object to the context lets any adapter registered for
        // GetBridgeResponseBody handle it, rather than this class.
        val bridge = jsonObject.get("Bridge")?.let<JsonElement, GetBridgeResponseBody> { bridge ->
            context.deserialize(bridge, GetBridgeResponseBody::class.java)
        }
        // The anonymous TypeToken subclass keeps the full generic type Map<String,
        // List<OfflineKeyData>> at runtime, which a plain class literal would erase to Map.
        val offlineKeys = jsonObject.get("OfflineKeys")?.let<JsonElement, Map<String, List<OfflineKeyData>>> { offlineKeys ->
            context.deserialize(offlineKeys, object : TypeToken<Map<String, List<OfflineKeyData>>>() {}.type)
        }
        val parametersToSet = jsonObject.get("parametersToSet")?.let<JsonElement, Map<String, Long>> { parametersToSet ->
            context.deserialize(parametersToSet, object : TypeToken<Map<String, Long>>() {}.type)
        }
        val users = jsonObject.get("users")?.let<JsonElement, Map<String, BasicUserInformation>> { users ->
            context.deserialize(users, object : TypeToken<Map<String, BasicUserInformation>>() {}.type)
        }
        val invitations = jsonObject.get("invitations")?.let<JsonElement, List<InvitationData>> { invitations ->
            context.deserialize(invitations, object : TypeToken<List<InvitationData>>() {}.type)
        }
        val pubsubChannel = jsonObject.get("pubsubChannel")?.asString
        val ruleHash = jsonObject.get("ruleHash")?.let<JsonElement, Map<String, RuleScheduleData.OtherSchedules>> { ruleHash ->
            context.deserialize(ruleHash, object : TypeToken<Map<String, RuleScheduleData.OtherSchedules>>() {}.type)
        }
        val geofenceLimits = jsonObject.get("geofenceLimits")?.let<JsonElement, GeofenceLimitsData> { geofenceLimits ->
            context.deserialize(geofenceLimits, GeofenceLimitsData::class.java)
        }
        // Here the context turns each JSON object key into a Credential.State and each value into
        // a list of CredentialData.
        val pins = jsonObject.get("pins")?.let<JsonElement, Map<Credential.State, List<CredentialData>>> { pins ->
            context.deserialize(pins, object : TypeToken<Map<Credential.State, List<CredentialData>>>() {}.type)
        }
        // Read as the number's int value and stored as doorAjarTiming.
        val doorStateOpenTimeout = jsonObject.get("doorStateOpenTimeout")?.asInt
        val keypad = jsonObject.get("keypad")?.let<JsonElement, BasicKeypadInformation> { keypad ->
            context.deserialize(keypad, BasicKeypadInformation::class.java)
        }
        val messagingProtocol = jsonObject.get("messagingProtocol")?.asString
        val messagingURL = jsonObject.get("messagingURL")?.asString

        // Arguments are named, so their order need not follow the constructor. Several are
        // renamed, for example currentFirmwareVersion becomes firmware and Bridge becomes
        // connectedBridge.
        return GetLockResponseBody(
            lockName = lockName,
            type = type,
            created = created,
            updated = updated,
            lockId = lockID,
            houseId = houseID,
            houseName = houseName,
            calibrated = calibrated,
            timezone = timezone,
            battery = battery,
            batteryInfoData = batteryInfo,
            batteryWarningPopup = batteryWarningPopup,
            hostLockInfo = hostLockInfo,
            hostHardwareId = hostHardwareID,
            supportsEntryCodes = supportsEntryCodes,
            remoteOperateSecret = remoteOperateSecret,
            homeKitSetupPayload = homeKitSetupPayload,
            sku = skuNumber,
            macAddress = macAddress,
            serialNumber = serialNumber,
            lockStatus = lockStatus,
            firmware = currentFirmwareVersion,
            isHomeKitEnabled = homeKitEnabled,
            isZWaveEnabled = zwaveEnabled,
            isGalileo = isGalileo,
            connectedBridge = bridge,
            offlineKeys = offlineKeys,
            parametersToSet = parametersToSet,
            users = users,
            invitations = invitations,
            pubsubChannel = pubsubChannel,
            ruleHash = ruleHash,
            geofenceLimits = geofenceLimits,
            pins = pins,
            doorAjarTiming = doorStateOpenTimeout,
            connectedKeypad = keypad,
            messagingProtocol = messagingProtocol,
            messagingUrl = messagingURL
        )
    }
}
