/*
 * Holds four public text colors (primary, secondary, error and info) with equality and hashing
 * over all four.
 */
package app.theme

import androidx.compose.ui.graphics.Color

class TextColors(
    val primary: Color,
    val secondary: Color,
    val error: Color,
    val info: Color
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextColors) return false
        if (primary != other.primary) return false
        if (secondary != other.secondary) return false
        if (error != other.error) return false
        if (info != other.info) return false
        return true
    }

    override fun hashCode(): Int {
        var result = primary.hashCode()
        result = 31 * result + secondary.hashCode()
        result = 31 * result + error.hashCode()
        result = 31 * result + info.hashCode()
        return result
    }

    /**
     * These functions return the same values as the properties of the same names. error and info
     * have no such function and are read as properties.
     */
    fun primary(): Color = primary
    fun secondary(): Color = secondary

    override fun toString(): String {
        return "TextColors(primary=$primary, secondary=$secondary, error=$error, info=$info)"
    }
}
