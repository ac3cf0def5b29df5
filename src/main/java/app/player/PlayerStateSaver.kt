/*
 * Lets Compose save a player state as an integer code and restore it through fromCode.
 */
package app.player

import androidx.compose.runtime.saveable.Saver

internal object PlayerStateSaver {
/**
 * The codes written here must match the ones fromCode reads back.
 */
val saver = Saver<PlayerState, Int>(
    save = {
        when (it) {
            PlayerState.UninitializedState -> 0
            PlayerState.InitializedState -> 1
            PlayerState.ReleasedState -> 2
        }
    },
    restore = {
        PlayerState.fromCode(it)
    }
)
}

internal val PlayerState.Companion.Saver
    get() = PlayerStateSaver.saver
