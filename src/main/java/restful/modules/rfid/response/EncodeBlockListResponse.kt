/*
 * Response payload holding one string, cardList, serialized by kotlinx.serialization under that
 * key.
 */
package restful.modules.rfid.response

import kotlinx.serialization.Serializable

@Serializable
data class EncodeBlockListResponse(val cardList: String)
