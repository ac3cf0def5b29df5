/*
 * Cleanup result for a Compose DisposableEffect: dispose detaches the lifecycle observer and, for
 * an initialized player, stops it, clears its media items and reports ReleasedState.
 */
package com.elnorel.elnorel.feature.cameras

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import app.player.PlayerState

class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val state: PlayerState,
    private val player: ExoPlayer,
    private val onStateChange: (PlayerState) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)

        // state is captured at construction, so this check uses the value from when the effect was
        // set up.
        if (state is PlayerState.InitializedState) {
            player.stop()
            player.clearMediaItems()
            onStateChange(PlayerState.ReleasedState)
        }
    }
}
