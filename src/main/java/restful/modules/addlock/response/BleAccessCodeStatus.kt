/*
 * Serializable result whose only content is a success flag.
 */
package restful.modules.addlock.response

import kotlinx.serialization.Serializable

@Serializable
data class BleAccessCodeStatus(val success: Boolean)
