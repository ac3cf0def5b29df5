/*
 * Builds a BlockList by copying the badgeId and email fields of a BlockCard.
 */
package restful.modules.rfid

import app.blockcard.BlockCard

fun BlockCard.toBlockList(): BlockList {
    return BlockList(
        badgeId = this.badgeId,
        email = this.email
    )
}
