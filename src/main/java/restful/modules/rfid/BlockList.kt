/*
 * Serializable pair of a badge ID and an email, forming one block-list entry.
 */
package restful.modules.rfid

import kotlinx.serialization.Serializable

@Serializable
data class BlockList(
    val badgeId: String,
    val email: String
)
