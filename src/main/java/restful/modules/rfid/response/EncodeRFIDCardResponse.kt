/*
 * Response payload holding one string, accessCodeList, serialized under that property name.
 */
package restful.modules.rfid.response

import kotlinx.serialization.Serializable

@Serializable
data class EncodeRFIDCardResponse(val accessCodeList: String)
