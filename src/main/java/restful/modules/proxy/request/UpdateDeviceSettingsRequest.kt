/*
 * Holds the body of the device-settings PATCH. Every field is nullable and defaults to null, so an
 * instance can carry any subset of settings.
 */
package restful.modules.proxy.request

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDeviceSettingsRequest(
    val autoLockEnabled: String? = null,
    val autoLockTime: Int? = null,
    val buzzerEnabled: String? = null,
    val firmwareVersion: String? = null,
    val secureMode: String? = null,
    val secureModeSettings: Boolean? = null,
    val secureModeUserTypes: List<Int?>? = null,
    val deviceName: String? = null,
    val updatedAt: String? = null
)
