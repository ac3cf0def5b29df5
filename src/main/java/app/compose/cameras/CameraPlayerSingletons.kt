package app.compose.cameras

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Singleton composable instances used by the camera player activity.
 */
object CameraPlayerSingletons {

    // ── Fixed composable slots ───────────────────────────────────────────────

    /**
     * Icon shown in fullscreen mode.
     */
    val ExitFullscreenIcon: @Composable () -> Unit = { ExitFullscreenIconContent() }

    // ── Slot contents ────────────────────────────────────────────────────────

    @Composable
    private fun ExitFullscreenIconContent() = Icon(
        imageVector = Icons.Default.FullscreenExit,
        contentDescription = "Exit fullscreen",
        tint = Color.White.copy(alpha = 0.8f)
    )
}
