/*
 * Serializable holder for a battery alarm type, kept as a nullable string.
 */
package network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.assaabloy.partner_sdk.internal.network.response.BatteryAlarmResponse")
data class BatteryAlarmResponse(
    val alarmType: String?
)
