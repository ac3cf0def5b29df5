/*
 * Holds a swipe bar's background, text and drag-icon colors, plus a background behind the icon,
 * with value equality. Instances built from equal colors compare equal and give the same hash.
 */
package app.theme

import androidx.compose.ui.graphics.Color

class SwipeBarColors(
    private val background: Color,
    private val dragIcon: Color,
    private val dragIconBackground: Color,
    private val text: Color
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SwipeBarColors) return false
        if (background != other.background) return false
        if (dragIcon != other.dragIcon) return false
        if (dragIconBackground != other.dragIconBackground) return false
        if (text != other.text) return false
        return true
    }

    /**
     * Folds the hashes in constructor order with multiplier 31. Because equals checks the same
     * four fields, equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = background.hashCode()
        result = 31 * result + dragIcon.hashCode()
        result = 31 * result + dragIconBackground.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "SwipeBarColors(background=$background, dragIcon=$dragIcon, dragIconBackground=$dragIconBackground, text=$text)"
    }
}
