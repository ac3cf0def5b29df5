/*
 * Holds a button's enabled and disabled background and text colors with value equality, so two
 * instances built from equal colors compare and hash alike. The fields are private, so nothing
 * outside the class can read them.
 */
package app.theme

import androidx.compose.ui.graphics.Color

class ButtonColors2(
    private val background: Color,
    private val text: Color,
    private val disabledBackground: Color,
    private val disabledText: Color
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ButtonColors2) return false
        if (background != other.background) return false
        if (text != other.text) return false
        if (disabledBackground != other.disabledBackground) return false
        if (disabledText != other.disabledText) return false
        return true
    }

    /**
     * Computes ((b*31 + t)*31 + db)*31 + dt in Int arithmetic, which wraps on overflow, over the
     * same four fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = background.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + disabledBackground.hashCode()
        result = 31 * result + disabledText.hashCode()
        return result
    }

    override fun toString(): String {
        return "ButtonColors(background=$background, text=$text, disabledBackground=$disabledBackground, disabledText=$disabledText)"
    }
}
