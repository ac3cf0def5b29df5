/*
 * Models a lock device and builds instances from two sources. fromJson reads a fixed set of keys
 * from a Gson object: name, MAC address, house, serial, time zone, status, users and current
 * firmware. Any field it does not read keeps its declared default. fromLockData assigns fields one
 * by one from a LockData. The sensor helpers branch on the runtime subclass, and lockMetrics
 * derives a JSON summary from the current field values.
 */
package com.tallevo.model

import com.tallevo.ble.supporting.OfflineKeys
import com.tallevo.metrics.LockBaseMetrics
import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.lock.BatteryInfo
import com.tallevo.model.data.lock.BatteryWarningPopup
import com.tallevo.model.data.lock.GeofenceLimits
import com.tallevo.model.data.lock.HostLockInfo
import com.tallevo.model.data.lock.Invitation
import com.tallevo.model.data.lock.KeypadInformation
import com.tallevo.model.data.lock.LockData
import com.tallevo.model.data.lock.LockStatusDetails
import com.tallevo.model.devices.locks.Helios
import com.tallevo.model.devices.locks.Titan
import com.tallevo.model.devices.locks.Unity
import com.tallevo.model.supporting.credentials.schedule.Rule
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.util.parseAsJodaTimeUTC
import com.google.gson.JsonObject
import java.io.Serializable
import java.time.ZoneId
import java.util.HashMap
import org.joda.time.DateTime

/**
 * Lock model. `fromJson` populates the scalar fields from a JSON payload;
 * `fromLockData` converts a LockData into a Lock.
 */
open class Lock : Device(), Serializable {
    var statusDetails: LockStatusDetails? = null
    var users: List<User>? = null
    var entryCodes: Map<Credential.State, List<Credential>> = emptyMap()
    var ruleHash: MutableMap<String, Rule> = HashMap()
    var offlineKeys: OfflineKeys? = null
    var doorAjarTiming: Int? = null
    var firmwareVersions: Map<String, String> = emptyMap()
    var geofenceLimits: GeofenceLimits? = null
    var hostLockInfo: HostLockInfo? = null
    var hostHardwareId: String? = null
    /**
     * Holds -1.0 until a source assigns it; fromJson never sets it, so a lock built from JSON
     * reports -1.0.
     */
    var battery: Double = -1.0
    var batteryInfo: BatteryInfo? = null
    var homeKitSetupPayload: String? = null
    var batteryWarningPopup: BatteryWarningPopup? = null
    var connectedKeypad: KeypadInformation? = null
    var connectedBridge: Bridge? = null
    var created: DateTime? = null
    var invitations: List<Invitation> = emptyList()
    var isGalileo: Boolean = false
    var isHomeKitEnabled: Boolean = false
    var isZWaveEnabled: Boolean = false
    var messagingProtocol: String? = null
    var messagingUrl: String? = null
    var parametersToSet: Map<String, Long> = emptyMap()
    var pubsubChannel: String? = null
    var remoteOperateSecret: String? = null
    var timezone: ZoneId? = null
    var updated: DateTime? = null
    var integrationMode: Boolean = false
    var pubsubURL: String? = null
    var accessScheduleAllowed: Boolean = true
    var moduleEnrollmentStatus: String? = null
    var moduleSerialNumber: String? = null
    var doorPositionSensorID: String? = null
    var bridge: Bridge? = null
    var id: String? = null
    var sku: String? = null
    var serial: String? = null
    var macAddress: String? = null
    var houseId: String? = null
    var houseName: String? = null
    var name: String? = null
    var keypad: Keypad? = null
    var calibrated: Boolean = false
    var supportsEntryCodes: Boolean = false

    /**
     * Neither factory below assigns this, so it stays -1 unless set elsewhere.
     */
    var type: Int = -1

    var firmwareVersion: String? = null
    /**
     * Rebuilt on every read from the current name, serial, id, firmwareVersions, sku and houseId,
     * so later field changes show up in the next result.
     */
    internal val lockMetrics: JsonObject
        get() = LockBaseMetrics(name, serial, id, firmwareVersions, sku, houseId).toJsonObject()

    /**
     * Only a Titan, or a subclass of it, gets 0.0; every other lock type, including the base
     * class, gets 1000.0.
     */
    fun accelerometerOffset(): Double = if (this is Titan) 0.0 else 1000.0

    /**
     * Returns true whatever the runtime subclass.
     */
    fun hasAccelerometer(): Boolean = true

    /**
     * False for Unity and Helios instances and their subclasses, true for every other lock.
     */
    fun hasMagnetometer(): Boolean = this !is Unity && this !is Helios

    /**
     * Null fields print as "null"; a lock from fromJson has no id, so it prints as
     * Lock[<name>::null].
     */
    override fun toString(): String = "Lock[${name}::${id}]"

    companion object Factory {
        private const val LOCK_NAME = "LockName"
        private const val MAC_ADDRESS = "macAddress"
        private const val HOUSE_ID = "HouseID"
        private const val HOUSE_NAME = "HouseName"
        private const val SERIAL = "SerialNumber"
        private const val LOCK_STATUS = "LockStatus"
        private const val STATUS = "status"
        private const val DATE_TIME = "dateTime"
        private const val USERS = "users"
        private const val TIMEZONE = "timeZone"
        private const val FIRMWARE = "currentFirmwareVersion"
        private const val BRIDGE = "Bridge"

        /**
         * Matching is exact and case-sensitive, so "Locked" yields Unknown("Locked"), which keeps
         * the raw text.
         */
        private fun getLockStatus(status: String): LockPosition = when (status) {
            "locked" -> LockPosition.Locked
            "unlocked" -> LockPosition.Unlocked
            else -> LockPosition.Unknown(status)
        }

        /**
         * Each optional key that is missing leaves its field at the default set in the class body,
         * typically null or an empty map.
         */
        internal fun fromJson(lockJson: JsonObject): Lock = Lock().apply {
            name = lockJson.get(LOCK_NAME)?.asString
            macAddress = lockJson.get(MAC_ADDRESS)?.asString
            houseId = lockJson.get(HOUSE_ID)?.asString
            houseName = lockJson.get(HOUSE_NAME)?.asString
            serial = lockJson.get(SERIAL)?.asString
            // ZoneId.of throws a DateTimeException for an unrecognised zone id, and the exception
            // propagates out of fromJson.
            if (lockJson.has(TIMEZONE)) {
                timezone = ZoneId.of(lockJson.get(TIMEZONE).asString)
            }
            val lockStatusElement = lockJson.get(LOCK_STATUS)
            if (lockStatusElement != null) {
                val statusObject = lockStatusElement.asJsonObject
                if (statusObject != null) {
                    // A LockStatus object always produces a LockStatusDetails, even when it has
                    // neither status nor dateTime, in which case the details keep their own
                    // defaults.
                    statusDetails = LockStatusDetails()
                    if (statusObject.get(STATUS) != null) {
                        // The status key is optional; without it statusDetails.status is not
                        // assigned.
                        statusDetails?.status = getLockStatus(statusObject.get(STATUS).asString)
                    }
                    // A missing dateTime leaves statusDateTime null; when present, the text is
                    // parsed as a UTC Joda time.
                    statusDetails?.statusDateTime = statusObject.get(DATE_TIME)?.asString?.parseAsJodaTimeUTC()
                }
            }
            if (lockJson.get(USERS) != null) {
                // Expects users to be a JSON object and hands the whole object to User.Factory for
                // parsing.
                users = User.Factory.usersFromJson(lockJson.get(USERS).asJsonObject)
            }
            // Produces a one-entry map whose key is the literal "currentFirmwareVersion". For
            // {"currentFirmwareVersion":"1.2"}, firmwareVersions becomes
            // {currentFirmwareVersion=1.2}, and lockMetrics reports that map. The singular
            // firmwareVersion field is not set here.
            lockJson.get(FIRMWARE)?.let {
                firmwareVersions = mapOf(FIRMWARE to it.asString)
            }
        }

        /**
         * Public, unlike fromJson. Each listed field is assigned directly from lockData, so
         * collections are taken as LockData returns them. keypad, calibrated, type and
         * firmwareVersion are not assigned and keep their class defaults.
         */
        fun fromLockData(lockData: LockData): Lock = Lock().apply {
            id = lockData.id
            name = lockData.name
            statusDetails = lockData.statusDetails
            serial = lockData.serial
            macAddress = lockData.macAddress
            users = lockData.users
            houseId = lockData.houseId
            houseName = lockData.houseName
            entryCodes = lockData.entryCodes
            ruleHash = lockData.ruleHash
            offlineKeys = lockData.offlineKeys
            doorAjarTiming = lockData.doorAjarTiming
            firmwareVersions = lockData.firmwareVersions
            geofenceLimits = lockData.geofenceLimits
            hostLockInfo = lockData.hostLockInfo
            hostHardwareId = lockData.hostHardwareId
            battery = lockData.battery
            batteryInfo = lockData.batteryInfo
            homeKitSetupPayload = lockData.homeKitSetupPayload
            batteryWarningPopup = lockData.batteryWarningPopup
            connectedKeypad = lockData.connectedKeypad
            connectedBridge = lockData.connectedBridge
            created = lockData.created
            invitations = lockData.invitations
            isGalileo = lockData.isGalileo
            isHomeKitEnabled = lockData.isHomeKitEnabled
            isZWaveEnabled = lockData.isZWaveEnabled
            messagingProtocol = lockData.messagingProtocol
            messagingUrl = lockData.messagingUrl
            parametersToSet = lockData.parametersToSet
            pubsubChannel = lockData.pubsubChannel
            remoteOperateSecret = lockData.remoteOperateSecret
            sku = lockData.sku
            supportsEntryCodes = lockData.supportsEntryCodes
            timezone = lockData.timezone
            updated = lockData.updated
            integrationMode = lockData.integrationMode
            pubsubURL = lockData.pubsubURL
            accessScheduleAllowed = lockData.accessScheduleAllowed
            moduleEnrollmentStatus = lockData.moduleEnrollmentStatus
            moduleSerialNumber = lockData.moduleSerialNumber
            doorPositionSensorID = lockData.doorPositionSensorID
            bridge = lockData.bridge
        }
    }
}
