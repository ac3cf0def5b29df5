/*
 * Inputs for encoding a block list; the central card badge may be absent.
 */
package app.flow.ops

data class EncodeBlockListRFIDInput(
    val encoderId: String,
    val blockList: List<BlockCardItemModel>,
    val centralCardBadgeId: String?
)
