/*
 * Holds a badge id and an email; encodeBlocklistFlow takes a list of these.
 */
package app.blockcard

data class BlockCard(
    val badgeId: String,
    val email: String,
)
