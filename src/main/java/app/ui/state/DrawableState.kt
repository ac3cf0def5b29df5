/*
 * Pairs a Drawable with a selected flag and gives the pair value equality: two instances are equal
 * when their drawables compare equal and their selected flags match.
 */
package app.ui.state

import android.graphics.drawable.Drawable

class DrawableState(val drawable: Drawable, val selected: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other is DrawableState) {
            if (drawable == other.drawable && selected == other.selected) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var hash = drawable.hashCode()
        // Both fields are combined with the multiplier 31, the same fields equals compares, so
        // equal states hash alike.
        hash = 31 * hash + selected.hashCode()
        return hash
    }
}
