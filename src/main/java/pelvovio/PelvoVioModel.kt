/*
 * Immutable record keyed by id with pairing, activation, range and lock flags; copy() changes
 * individual flags.
 */
package pelvovio

data class PelvoVioModel(
    val id: String,
    val isPaired: Boolean,
    val isActivated: Boolean,
    val inRange: Boolean = true,
    val isLockProgrammed: Boolean = false,
)
