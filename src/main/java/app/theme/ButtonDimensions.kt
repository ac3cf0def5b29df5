/*
 * Wraps one minimum button height in Dp with value equality, so equal heights give equal instances
 * that hash by the Dp's own hash.
 */
package app.theme

import androidx.compose.ui.unit.Dp

class ButtonDimensions(
    val minHeight: Dp
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ButtonDimensions) return false
        if (minHeight != other.minHeight) return false
        return true
    }

    override fun hashCode(): Int {
        return minHeight.hashCode()
    }

    override fun toString(): String {
        return "ButtonDimensions(minHeight=$minHeight)"
    }
}
