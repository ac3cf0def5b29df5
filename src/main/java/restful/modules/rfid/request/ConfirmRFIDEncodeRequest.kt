/*
 * Request body for confirmRFIDEncode, holding a cardId together with a badgeId and an email.
 */
package restful.modules.rfid.request

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmRFIDEncodeRequest(
    val cardId: String,
    val badgeId: String,
    val email: String
)
