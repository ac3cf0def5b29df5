/*
 * Serializable body whose randomChallenge property is written under lowercase JSON key
 * "randomchallenge".
 */
package restful.modules.addlock.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetDigitalSignatureRequest(@SerialName("randomchallenge") val randomChallenge: String)
