/*
 * Holds one decoded access record that combines an entity's building, floor and unit location, its
 * access schedule and repeat days, and the linked device's lock, battery and sync state.
 */
package network.response

import kotlinx.serialization.Serializable

/**
 * No field has a default, so with default Json settings every key must appear in the payload. Only
 * accessId also rejects a null value.
 */
@Serializable
data class EntityAccessibility(
    val buildingId: String?,
    val entityName: String?,
    val entityType: String?,
    val unitName: String?,
    val floorName: String?,
    val buildingName: String?,
    val startTime: String?,
    val expireTime: String?,
    val repeatStartTime: String?,
    val repeatEndTime: String?,
    val repeatDays: List<String>?,
    val userGroup: String?,
    val accessId: String,
    val isFavourite: Boolean?,
    val buildingAddress: String?,
    val floorId: String?,
    val unitId: String?,
    val deviceId: String?,
    val lastActivity: String?,
    val activationState: ActivationState?,
    val autoLockEnabled: String?,
    val autoLockTime: Int?,
    val batteryAlarm: BatteryAlarmResponse?,
    val batteryPercentage: Int?,
    val buzzerEnabled: String?,
    val deviceName: String?,
    val deviceStatus: DeviceStatus?,
    val secureModeStatus: String?,
    val latestModifyAccessTime: String?,
    val latestSyncTime: String?
)
