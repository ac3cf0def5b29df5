/*
 * Shows an ExoPlayer fullscreen on a black backdrop inside a ToggleableFullscreenPlayerView hosted
 * through AndroidView, with an exit button layered on top. The AndroidView factory stores the view
 * it creates in remembered state, so the tap handler, the exit button and the disposal code can
 * reach it later. A controller visibility listener copies the view's controller visibility into a
 * Compose Boolean, and that Boolean fades the exit button in and out. Tapping anywhere calls
 * toggleController, the exit button calls hideController and then onDismiss, and leaving the
 * screen resets the player.
 */
package app.compose.cameras

import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.elnorel.elnorel.feature.cameras.ToggleableFullscreenPlayerView

private fun getPlayerView(
    playerViewState: MutableState<ToggleableFullscreenPlayerView?>
): ToggleableFullscreenPlayerView? {
    return playerViewState.value
}

private fun setPlayerView(
    playerViewState: MutableState<ToggleableFullscreenPlayerView?>,
    playerView: ToggleableFullscreenPlayerView,
) {
    playerViewState.value = playerView
}

private fun isControllerVisible(
    controllerVisibleState: MutableState<Boolean>
): Boolean {
    return controllerVisibleState.value
}

private fun setControllerVisible(
    controllerVisibleState: MutableState<Boolean>,
    isVisible: Boolean
) {
    controllerVisibleState.value = isVisible
}

@Composable
fun FullscreenPlayerScreen(
    player: ExoPlayer,
    onDismiss: () -> Unit
) {
    // Null until the AndroidView factory runs, so each reader uses a safe call, and a tap before
    // the view exists does nothing.
    val playerView = remember {
        mutableStateOf<ToggleableFullscreenPlayerView?>(
            null
        )
    }

    // Starts false, so the exit button stays hidden until the view's listener first reports
    // VISIBLE.
    val controllerVisibleState = remember {
        mutableStateOf(false)
    }

    // Keyed on Unit, so onDispose runs only when the screen leaves composition, never on
    // recomposition. The player comes from the caller, so it is paused, rewound to 0 and detached
    // from the view rather than released.
    DisposableEffect(Unit) {
        onDispose {
            player.pause()
            player.seekTo(0)
            getPlayerView(playerViewState = playerView)?.player = null
        }
    }

    // Passing this source with indication = null means taps toggle the controller without drawing
    // a ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(
                indication = null,
                interactionSource = interactionSource
            ) {
                getPlayerView(playerViewState = playerView).let {
                    it?.toggleController()
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        AndroidView(
            factory = {
                ToggleableFullscreenPlayerView(it)
                    .apply {
                        // This is the only write to the view state, and it happens once for each
                        // view the factory creates.
                        setPlayerView(playerViewState = playerView, playerView = this)
                        this.player = player
                        // Any visibility other than View.VISIBLE, such as GONE or INVISIBLE,
                        // counts as hidden.
                        setControllerVisibilityListener(
                            PlayerView.ControllerVisibilityListener { visibility ->
                                setControllerVisible(
                                    controllerVisibleState = controllerVisibleState,
                                    isVisible = visibility == View.VISIBLE
                                )
                            }
                        )
                    }
            },
            modifier = Modifier.fillMaxSize()
        )
        // The state is read during composition, so each listener write recomposes this block and
        // starts the fade.
        AnimatedVisibility(
            visible = isControllerVisible(controllerVisibleState = controllerVisibleState),
            modifier = Modifier.align(alignment = Alignment.TopStart),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The controller is hidden before onDismiss runs, so the controller it showed is not
            // left visible.
            IconButton(
                onClick = {
                    getPlayerView(playerViewState = playerView)?.hideController()

                    onDismiss()
                },
                modifier = Modifier.padding(16.dp),
                content = CameraPlayerSingletons.ExitFullscreenIcon
            )
        }
    }
}
