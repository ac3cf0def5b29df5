/*
 * Holds the state of one lock as a single mutable record: identity, house and users, credentials
 * grouped by state, schedule rules keyed by string, firmware versions, battery, bridge and keypad
 * links, and messaging settings. It has no logic of its own, so its properties are read and
 * assigned directly.
 */
package com.tallevo.model.data.lock

import com.tallevo.ble.supporting.OfflineKeys
import com.tallevo.model.Bridge
import com.tallevo.model.User
import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.schedule.Rule
import java.time.ZoneId
import org.joda.time.DateTime

/**
 * Every parameter has a default, so an instance can be built with no arguments and filled in
 * later. Non-null defaults are empty collections, false flags except accessScheduleAllowed, which
 * starts true, and -1 for battery and type. As a data class, equals, hashCode, copy and toString
 * cover every property. Because all properties are var, the hash changes after any mutation, so an
 * instance must not be changed while it is a key in a hash-based collection. ruleHash gets a fresh
 * HashMap per instance, so instances never share it.
 */
data class LockData(
        var id: String? = null,
        var name: String? = null,
        var statusDetails: LockStatusDetails? = null,
        var serial: String? = null,
        var macAddress: String? = null,
        var users: List<User>? = null,
        var houseId: String? = null,
        var houseName: String? = null,
        var entryCodes: Map<Credential.State, List<Credential>> = emptyMap(),
        var ruleHash: MutableMap<String, Rule> = HashMap(),
        var offlineKeys: OfflineKeys? = null,
        var doorAjarTiming: Int? = null,
        var firmwareVersions: Map<String, String> = emptyMap(),
        var geofenceLimits: GeofenceLimits? = null,
        var hostLockInfo: HostLockInfo? = null,
        var hostHardwareId: String? = null,
        var homeKitSetupPayload: String? = null,
        var battery: Double = -1.0,
        var batteryInfo: BatteryInfo? = null,
        var batteryWarningPopup: BatteryWarningPopup? = null,
        var calibrated: Boolean = false,
        var connectedBridge: Bridge? = null,
        var connectedKeypad: KeypadInformation? = null,
        var created: DateTime? = null,
        var invitations: List<Invitation> = emptyList(),
        var isGalileo: Boolean = false,
        var isHomeKitEnabled: Boolean = false,
        var isZWaveEnabled: Boolean = false,
        var messagingProtocol: String? = null,
        var messagingUrl: String? = null,
        var parametersToSet: Map<String, Long> = emptyMap(),
        var pubsubChannel: String? = null,
        var remoteOperateSecret: String? = null,
        var sku: String? = null,
        var supportsEntryCodes: Boolean = false,
        var timezone: ZoneId? = null,
        var type: Int = -1,
        var updated: DateTime? = null,
        var integrationMode: Boolean = false,
        var pubsubURL: String? = null,
        var accessScheduleAllowed: Boolean = true,
        var moduleEnrollmentStatus : String? = null,
        var moduleSerialNumber : String? = null,
        var doorPositionSensorID: String? = null,
        var bridge: Bridge? = null
)
