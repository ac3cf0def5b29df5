package com.elnorel.elnorel.feature.cameras

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView

/**
 * A player view whose controller can be toggled, hiding again after a delay.
 */
@UnstableApi
class ToggleableFullscreenPlayerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {

    /**
     * The controller hides 3000 ms after toggleController shows it.
     */
    private val autoHideDelayMillis = 3000L
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks cancels exactly the pending hide.
     */
    private val hideRunnable = Runnable { hideController() }

    init {
        // disable auto-show
        controllerAutoShow = false

        setUseController(true)
        hideController()
    }

    /**
     * Cancelling first means each show restarts the 3 s timer instead of stacking hides.
     */
    fun toggleController() {
        // stop any pending hide callbacks
        handler.removeCallbacks(hideRunnable)
        if (isControllerFullyVisible) {
            hideController()
        } else {
            showController()
            // hide controller after delay
            handler.postDelayed(hideRunnable, autoHideDelayMillis)
        }
    }


    /**
     * Stops a pending hide from running after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        // cleanup
        handler.removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }
}
