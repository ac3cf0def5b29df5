package restful.modules.addlock.request

import kotlinx.serialization.SerialName
import pp.Serializable

/**
 * SerialName fixes the wire key "randomchallenge", so renaming the property won't change it.
 */
@Serializable
data class GetDigitalSignatureEncryptionRequest(@SerialName("randomchallenge") val randomchallenge: String)
