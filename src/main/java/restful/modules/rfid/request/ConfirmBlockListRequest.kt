/*
 * Request body for confirmBlockList, carrying a list of BlockList entries.
 */
package restful.modules.rfid.request

import kotlinx.serialization.Serializable
import restful.modules.rfid.BlockList

@Serializable
data class ConfirmBlockListRequest(
    val blockList: List<BlockList>
)
