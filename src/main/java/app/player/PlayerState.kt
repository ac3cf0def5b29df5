/*
 * Models the player's lifecycle as three singleton states, each printing a short name, and decodes
 * stored integer codes back into a state.
 */
package app.player

internal sealed class PlayerState {

    data object UninitializedState: PlayerState() {
        override fun toString(): String = "Uninitialized"
    }

    data object InitializedState: PlayerState() {
        override fun toString(): String = "Initialized"
    }

    data object ReleasedState: PlayerState() {
        override fun toString(): String = "Released"
    }

    companion object {
        /**
         * Any code other than 1 or 2, including 0, decodes to the uninitialized state.
         */
        fun fromCode(code: Int): PlayerState = when(code) {
            1 -> InitializedState
            2 -> ReleasedState
            else -> UninitializedState
        }
    }
}
