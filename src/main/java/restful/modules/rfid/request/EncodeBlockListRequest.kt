/*
 * Request body for encodeBlockList: the block-list entries plus the badge ID of a central card.
 */
package restful.modules.rfid.request

import kotlinx.serialization.Serializable
import restful.modules.rfid.BlockList

@Serializable
data class EncodeBlockListRequest(
    val blockList: List<BlockList>,
    val centralCardBadgeId: String
)
