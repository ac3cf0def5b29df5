/*
 * Player view whose controls appear on a tap and hide themselves three seconds later, or right
 * away on another tap. onTouchEvent filters taps, toggleController shows or hides the controller
 * and schedules the hide on the main-thread handler, and onDetachedFromWindow drops any pending
 * hide.
 */
package com.elnorel.elnorel.feature.cameras

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView

@UnstableApi
class ToggleablePlayerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {

    private val tapThresholdMillis = 300L
    private var lastTouchTime = 0L
    private val autoHideDelayMillis = 3000L
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hideController() }

    init {
        // Stops the base view from showing the controller automatically.
        controllerAutoShow = false
        setUseController(true)
        hideController()
    }

    private fun toggleController() {
        // Cancelling first keeps at most one hide pending, so an old timer cannot close a freshly
        // shown controller early.
        handler.removeCallbacks(hideRunnable)
        if (isControllerFullyVisible) {
            hideController()
        } else {
            showController()
            handler.postDelayed(hideRunnable, autoHideDelayMillis)
        }
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // ignore taps within 300ms of the previous one
                val currentTime = System.currentTimeMillis()
                // Example: taps at 1000 and 1200 ms toggle once; the second is within 300 ms and
                // only updates lastTouchTime.
                if (currentTime - lastTouchTime > tapThresholdMillis) {
                    // this is a potential single tap, toggle controller
                    toggleController()
                }
                lastTouchTime = currentTime
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    override fun performClick(): Boolean {
        // call super, we handle click differently
        super.performClick()
        return true
    }
}
