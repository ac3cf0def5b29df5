/*
 * Turns network response bodies for locks, keypads, bridges, users, invitations, offline keys,
 * credentials and keypad capabilities into app model objects. GetLockResponseBody.asLock is the
 * hub: it calls most of the smaller converters for its nested objects, while the keypad, cypher
 * and capability converters stand alone. Absent numbers mostly become -1, absent flags false, and
 * absent lists or maps empty. Timestamp strings are parsed as UTC through parseAsJodaTimeUTC. A
 * few converters throw instead of defaulting when an identifying field is missing.
 */
package com.tallevo.model

import com.tallevo.Log
import com.tallevo.ble.supporting.OfflineKey
import com.tallevo.ble.supporting.OfflineKeys
import com.tallevo.model.credentials.Credential
import com.tallevo.model.credentials.DeviceAccessCredential
import com.tallevo.model.data.bridge.BridgeLockConnection
import com.tallevo.model.data.bridge.BridgeStatus
import com.tallevo.model.data.capabilities.KeypadCapabilities
import com.tallevo.model.data.capabilities.KeypadCapabilitiesResponse
import com.tallevo.model.data.credentials.CredentialData
import com.tallevo.model.data.keypad.Cypher
import com.tallevo.model.data.lock.BatteryInfo
import com.tallevo.model.data.lock.BatteryWarningPopup
import com.tallevo.model.data.lock.GeofenceLimits
import com.tallevo.model.data.lock.GeofenceLimitsEntry
import com.tallevo.model.data.lock.HostLockInfo
import com.tallevo.model.data.lock.Invitation
import com.tallevo.model.data.lock.KeypadInformation
import com.tallevo.model.data.lock.LockStatusDetails
import com.tallevo.model.supporting.credentials.schedule.AccessSchedule
import com.tallevo.model.supporting.credentials.schedule.Rule
import com.tallevo.model.supporting.credentials.schedule.ScheduleType
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.model.bridge.BasicLockConnectionInformation
import com.tallevo.network.model.bridge.GetBridgeResponseBody
import com.tallevo.network.model.keypad.CypherData
import com.tallevo.network.model.keypad.GetKeypadResponseBody
import com.tallevo.network.model.lock.BasicKeypadInformation
import com.tallevo.network.model.lock.BasicUserInformation
import com.tallevo.network.model.lock.BatteryInfoData
import com.tallevo.network.model.lock.BatteryWarningPopupData
import com.tallevo.network.model.lock.GeofenceLimitsData
import com.tallevo.network.model.lock.GeofenceLimitsEntryData
import com.tallevo.network.model.lock.GetLockResponseBody
import com.tallevo.network.model.lock.HostLockInfoData
import com.tallevo.network.model.lock.InvitationData
import com.tallevo.network.model.lock.LockStatus
import com.tallevo.network.model.lock.OfflineKeyData
import com.tallevo.util.parseAsJodaTimeUTC
import java.net.URL
import java.time.ZoneId
import java.util.TimeZone
import org.json.JSONObject

/**
 * The id is not part of the body and must be passed in; toUserList supplies it from the map key.
 * Each identifier is split on ":" and must give exactly two tokens, so "phone:123" sets phone,
 * while "a:b:c" or a string without a colon is logged and skipped. Prefixes other than phone and
 * email are ignored without a warning.
 */
internal fun BasicUserInformation.toUser(userId: String): User {
  val user = User()
  user.id = userId
  user.firstName = firstName
  user.lastName = lastName
  // Only the "original" image entry is used, and the URL constructor throws MalformedURLException
  // when that string is not a valid URL.
  user.userPicture = imageInfo?.get("original")?.url?.let { URL(it) }
  user.userType = userType?.let { User.UserType.Companion.valueOf(it) }
  identifiers?.forEach { identifierUnprocessed ->
    val identifier = identifierUnprocessed.split(":")
    if (identifier.size != 2) {
      Log.w("ModelConversions",
        "The identifier, denoted be string '$identifierUnprocessed', has too many or too few tokens.  Skipping.")
    } else {
      when (identifier[0]) {
        "phone" -> user.phone = identifier[1]
        "email" -> user.email = identifier[1]
      }
    }
  }
  // A missing rules list becomes an empty list rather than null.
  user.ruleIDs = rules ?: listOf()
  return user
}

/**
 * Each map key becomes the id of the user built from its value, and the list follows the map's
 * iteration order.
 */
internal fun Map<String, BasicUserInformation>.toUserList(): List<User> =
 this.map { it.value.toUser(it.key) }.toList()

/**
 * Missing battery becomes -1.0 and missing type -1; every Boolean? flag here counts as true only
 * when the body holds exactly true, so null gives false.
 */
internal fun GetLockResponseBody.asLock(): Lock {
 return Lock().apply {
  battery = this@asLock.battery ?: -1.0
  batteryWarningPopup = this@asLock.batteryWarningPopup?.toBatteryWarningPopup()
  batteryInfo = this@asLock.batteryInfoData?.toBatteryInfo()
  calibrated = this@asLock.calibrated == true
  connectedBridge = this@asLock.connectedBridge?.toBridge()
  connectedKeypad = this@asLock.connectedKeypad?.toKeypadInformation()
  created = this@asLock.created?.let { parseAsJodaTimeUTC(it) }
  doorAjarTiming = this@asLock.doorAjarTiming
  // The same firmware map is kept twice: serialized to a JSON string here and as the raw map on
  // the next line, which falls back to an empty map.
  firmwareVersion = this@asLock.firmware?.let { JSONObject(it).toString() }
  firmwareVersions = this@asLock.firmware ?: mapOf()
  geofenceLimits = this@asLock.geofenceLimits?.toGeofenceLimits()
  hostLockInfo = this@asLock.hostLockInfo?.toHostLockInfo()
  hostHardwareId = this@asLock.hostHardwareId
  homeKitSetupPayload = this@asLock.homeKitSetupPayload
  houseId = this@asLock.houseId
  houseName = this@asLock.houseName
  invitations = this@asLock.invitations?.toInvitationList() ?: listOf()
  isGalileo = this@asLock.isGalileo == true
  isHomeKitEnabled = this@asLock.isHomeKitEnabled == true
  isZWaveEnabled = this@asLock.isZWaveEnabled == true
  id = this@asLock.lockId
  name = this@asLock.lockName
  statusDetails = this@asLock.lockStatus?.toLockStatusDetails()
  macAddress = this@asLock.macAddress
  messagingProtocol = this@asLock.messagingProtocol
  messagingUrl = this@asLock.messagingUrl
  offlineKeys = this@asLock.offlineKeys?.toOfflineKeys()
  parametersToSet = this@asLock.parametersToSet ?: mapOf()
  entryCodes = this@asLock.pins?.asCredentialMapModel() ?: mapOf()
  pubsubChannel = this@asLock.pubsubChannel
  remoteOperateSecret = this@asLock.remoteOperateSecret
  // Each schedule is converted with Rule.fromOtherSchedule and then given its map key as id, so
  // rule ids always match their keys; the result is mutable and empty when the body has no rules.
  ruleHash = this@asLock.ruleHash?.asSequence()?.associate {  entry ->
    return@associate entry.key to Rule.fromOtherSchedule(entry.value).also { it.id = entry.key }
  }?.toMutableMap() ?: mutableMapOf()
  serial = this@asLock.serialNumber
  sku = this@asLock.sku
  supportsEntryCodes = this@asLock.supportsEntryCodes == true
  // Without a lock timezone the device's default zone id is used; ZoneId.of throws for an id it
  // does not recognise.
  timezone = ZoneId.of(this@asLock.timezone ?: TimeZone.getDefault().id)
  type = this@asLock.type ?: -1
  updated = this@asLock.updated?.let { parseAsJodaTimeUTC(it) }
  users = this@asLock.users?.toUserList()
  // Converted from the same connectedBridge source as connectedBridge above, but by a second
  // toBridge call, so the two fields hold separate Bridge instances.
  bridge = this@asLock.connectedBridge?.toBridge()
 }
}

/**
 * The !! operators throw NullPointerException when id, serialNumber or lockId is missing; other
 * strings fall back to "" and the raw battery level to -1.
 */
internal fun GetKeypadResponseBody.asKeypad(): Keypad =
 Keypad(
  id = id!!,
  serialNumber = serialNumber!!,
  lockId = lockId!!,
  appBrand = appBrand ?: "",
  appId = appId ?: "",
  created = created?.let { parseAsJodaTimeUTC(it) },
  updated = updated?.let { parseAsJodaTimeUTC(it) },
  cypher = cypher?.asCypher(),
  firmwareVersion = firmwareVersion ?: "",
  interpretedBatteryLevel = interpretedBatteryLevel,
  rawBatteryLevel = rawBatteryLevel ?: -1
 )

internal fun CypherData.asCypher(): Cypher =
 Cypher(
  low = low,
  high = high
 )

// The input should contain the key names, "created", "loaded", "deleted", and "createdhk".
internal fun Map<String, List<OfflineKeyData>>.toOfflineKeys() =
 OfflineKeys(
  created = get("created")?.map { it.toOfflineKey() } ?: listOf(),
  loaded = get("loaded")?.map { it.toOfflineKey() } ?: listOf(),
  deleted = get("deleted")?.map { it.toOfflineKey() } ?: listOf(),
  createdhk = get("createdhk")?.map { it.toOfflineKey() } ?: listOf()
 )

/**
 * requireNotNull throws IllegalArgumentException when userId or slot is absent, and the slot
 * message names the user to identify the bad entry.
 */
internal fun OfflineKeyData.toOfflineKey(): OfflineKey =
 OfflineKey(
  UserID = requireNotNull(userId) { "The offline key data has no user id" },
  slot = requireNotNull(slot) { "The offline key data has no slot (User=${userId})" },
  key = key,
  created = created?.let { parseAsJodaTimeUTC(it) },
  loaded = loaded?.let { parseAsJodaTimeUTC(it) }
 )

/**
 * Unlike the lock lists, a missing locks list stays null here instead of becoming empty.
 */
internal fun GetBridgeResponseBody.toBridge(): Bridge =
 Bridge(id = id,
  mfgBridgeId = manufacturerId,
  deviceModel = deviceModel,
  isOperative = operative,
  firmwareVersion = firmwareVersion,
  supportsHyperBridge = supportsHyperBridge,
  locks = locks?.map { it.toBridgeLockConnection() },
  status = status?.asModel(),
  appId = appId,
  wifiMacAddress = wifiMacAddress,
  bridgeAuthenticationToken = bridgeAuthenticationToken,
  createdAt = createdAt?.let { parseAsJodaTimeUTC(it) },
  updatedAt = updatedAt?.let { parseAsJodaTimeUTC(it) })

internal fun BasicLockConnectionInformation.toBridgeLockConnection() =
 BridgeLockConnection(connectionId = id,
  lockId = lockId,
  lockMacAddress = lockMacAddress)

/**
 * The receiver is fully qualified because the imported model type has the same simple name
 * BridgeStatus.
 */
internal fun com.tallevo.network.model.bridge.BridgeStatus.asModel() =
 BridgeStatus(
  currentState = currentState,
  updatedAt = updatedAt?.let { parseAsJodaTimeUTC(it) },
  lastOnlineAt = lastOnlineAt?.let { parseAsJodaTimeUTC(it) },
  lastOfflineAt = lastOfflineAt?.let { parseAsJodaTimeUTC(it) })

internal fun List<InvitationData>.toInvitationList(): List<Invitation> =
 this.map { it.toInvitation() }

/**
 * dateCreated is passed through as received, while createdAt and updatedAt are parsed into UTC
 * times.
 */
internal fun InvitationData.toInvitation() =
 Invitation(
  invitationId = invitationId,
  identifier = identifier,
  deviceId = deviceId,
  deviceType = deviceType,
  rule = rule,
  type = type,
  dateCreated = dateCreated,
  callingUserId = callingUserId,
  name = name,
  createdAt = createdAt?.let { parseAsJodaTimeUTC(it) },
  updatedAt = updatedAt?.let { parseAsJodaTimeUTC(it) }
 )

internal fun BasicKeypadInformation.toKeypadInformation() =
 KeypadInformation(
  id = id,
  serialNumber = serialNumber,
  lockId = lockId,
  firmwareVersion = firmwareVersion,
  interpretedBatteryLevel = interpretedBatteryLevel,
  rawBatteryLevel = rawBatteryLevel
 )

internal fun LockStatus.toLockStatusDetails() =
 LockStatusDetails().apply {
  status = LockPosition.Companion.valueOf(this@toLockStatusDetails.status)
  // The raw status time string is kept alongside its parsed UTC form on the next line.
  dateTime = this@toLockStatusDetails.dateTime
  statusDateTime = this@toLockStatusDetails.dateTime?.let { parseAsJodaTimeUTC(it) }
  isLockStatusChanged = this@toLockStatusDetails.isLockStatusChanged == true
  isValid = this@toLockStatusDetails.valid == true
  doorState = this@toLockStatusDetails.doorState
 }

/**
 * The state match ignores case, so "LOW" or "Low" gives LOW, while null or any other text gives
 * NONE.
 */
internal fun BatteryWarningPopupData.toBatteryWarningPopup() =
 BatteryWarningPopup(
  when (state?.lowercase()) {
   "low" -> BatteryWarningPopup.State.LOW
   else -> BatteryWarningPopup.State.NONE
  }, title = title, message = message)

internal fun BatteryInfoData.toBatteryInfo() =
 BatteryInfo(
  level = level,
  warningState = warningState,
  infoUpdated = infoUpdated?.let { parseAsJodaTimeUTC(it) },
  lastChanged = lastChanged?.let { parseAsJodaTimeUTC(it) },
  latestVoltage = latestVoltage,
 )

internal fun HostLockInfoData.toHostLockInfo() =
 HostLockInfo(
  productId = productId,
  productTypeId = productTypeId,
  manufacturer = manufacturer,
  serialNumber = serialNumber
 )

internal fun GeofenceLimitsData.toGeofenceLimits() =
 GeofenceLimits(
  iosLimits = this.iosLimits?.toGeofenceLimitsEntry()
 )

/**
 * Missing integer limits become -1, and a missing accuracy multiplier becomes 1.0f, which leaves a
 * value unchanged when multiplied.
 */
internal fun GeofenceLimitsEntryData.toGeofenceLimitsEntry(): GeofenceLimitsEntry =
 GeofenceLimitsEntry(
  debounceInterval = debounceInterval ?: -1,
  gpsAccuracyMultiplier = gpsAccuracyMultiplier ?: 1.0f,
  maximumGeofence = maximumGeofence ?: -1,
  minimumGeofence = minimumGeofence ?: -1,
  minimumGpsAccuracyRequired = minimumGpsAccuracyRequired ?: -1
 )

/**
 * Keeps every state key and converts each credential in its list, so an empty list stays empty
 * under its key.
 */
internal fun Map<Credential.State, List<CredentialData>>.asCredentialMapModel() =
 this.entries.associate { it.key to it.value.map { it.toCredential() } }

/**
 * When accessType is missing or equals ScheduleType.Always.value the shared AccessSchedule.ALWAYS
 * is used; any other type builds a schedule from the times and recurrence with null as the last
 * argument. A missing unverified flag counts as unverified (true), while a missing RFID two-factor
 * flag counts as false.
 */
internal fun CredentialData.toCredential(): Credential =
 DeviceAccessCredential(
  slot = slot ?: -1,
  pin = pin,
  id = id ?: "",
  type = type,
  lockId = lockId ?: "",
  userId = userId ?: "",
  firstName = firstName ?: "",
  lastName = lastName ?: "",
  state = state,
  accessSchedule = accessType?.let { accessT ->
   if (accessT == ScheduleType.Always.value) AccessSchedule.ALWAYS
   else AccessSchedule(accessT, accessTimes, accessRecurrence, null)
  } ?: AccessSchedule.ALWAYS,
  createdAt = createdAt,
  updatedAt = updatedAt,
  loadedDate = loadedDate,
  unverified = unverified ?: true,
  hasRFID2FACode = hasRFID2FACode ?: false,
 )

/**
 * Missing flags become false, missing pin length bounds, otaVersion and attempt count become -1,
 * and missing settingsVersion becomes "", while alexaModelName may stay null.
 */
internal fun KeypadCapabilitiesResponse.asCapabilities(): KeypadCapabilities =
 KeypadCapabilities(
  supportsPinCodes = supportsPinCodes ?: false,
  supportsKeyTags = supportsKeyTags ?: false,
  supportsFingerprintCredential = supportsFingerprintCredential ?: false,
  rawPinLengthMin = pinLengthMin ?: -1,
  rawPinLengthMax = pinLengthMax ?: -1,
  usesSlots = usesSlots ?: false,
  isStandAlone = isStandAlone ?: false,
  settingsVersion = settingsVersion ?: "",
  alexaModelName = alexaModelName,
  supportsDoorbellButtonPush = supportsDoorbellButtonPush ?: false,
  otaVersion = otaVersion ?: -1,
  supportsFirmwareDowngrade = supportsFirmwareDowngrade ?: false,
  attemptsAllowedUntilDisabled = attemptsAllowedUntilDisabled ?: -1
 )
