/*
 * Serializable request body for a device state update; every field defaults to null, so a caller
 * can set any subset of them.
 */
package restful.modules.proxy.request

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDeviceStateRequest(
    val deviceStatus: Int? = null,
    val batteryPercentage: Int? = null,
    val batteryAlarm: Int? = null,
    val updatedAt: String? = null
)
