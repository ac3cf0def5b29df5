/*
 * Pairs an email with a badge id as one block list entry.
 */
package app.flow.ops

data class BlockCardItemModel(val email: String, val badgeId: String)
