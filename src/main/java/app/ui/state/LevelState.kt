/*
 * Holds a visibility flag and an integer level; DEFAULT is hidden at level 0.
 */
package app.ui.state

class LevelState(val visible: Boolean, val level: Int) {

    companion object {
        @JvmField
        val DEFAULT: LevelState = LevelState(false, 0)
    }
}
