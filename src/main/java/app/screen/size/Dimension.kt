/*
 * A screen side is either a positive pixel count or Undefined, and Pixels(0) or a negative count
 * throws IllegalArgumentException.
 */
package app.screen.size

sealed class Dimension {

    data class Pixels(val px: Int) : Dimension() {
        init {
            require(px > 0) { "px must be > 0." }
        }

        override fun toString(): String = "$px"
    }

    object Undefined : Dimension() {
        override fun toString(): String = "Dimension.Undefined"
    }
}
