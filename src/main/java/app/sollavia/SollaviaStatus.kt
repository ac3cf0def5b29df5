/*
 * Pairs an enabled flag with an optional message that defaults to empty.
 */
package app.sollavia

data class SollaviaStatus(
    val enabled: Boolean,
    val message: String? = "",
)
