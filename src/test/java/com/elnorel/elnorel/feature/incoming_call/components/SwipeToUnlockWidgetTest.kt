/*
 * Drives SwipeToUnlockWidget with synthetic touch events dispatched to the view that holds the
 * Compose content, and counts calls to onUnlocked. swipe builds a drag of one DOWN, ten MOVEs and
 * one UP across a fraction of that view's width. After each event it moves the paused main looper
 * on by stepMillis, so the events' times match the clock. A slow drag across 30% must not unlock;
 * a fast drag across 95% must unlock exactly once and show the unlocked text.
 */
package com.elnorel.elnorel.feature.incoming_call.components

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import theme.AppTheme

// Native graphics: a sandbox of its own, so Compose's main-thread dispatcher is this test's alone
// (a test that leaves Compose work pending stops that dispatcher for the later tests of its sandbox).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SwipeToUnlockWidgetTest {

    @Test
    fun aSwipeAcrossTheTrackUnlocksOnceAndASlowShortOneDoesNot() {
        var unlocks = 0
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppTheme { SwipeToUnlockWidget(onUnlocked = { unlocks++ }) } }
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        // One fixed height for every event, so each drag is purely sideways.
        val y = 10f

        // A third of the track, slowly: under the 60% threshold and too slow for a fling.
        swipe(activity, y, 0.3f, stepMillis = 200)
        assertEquals(0, unlocks)

        // With the default 16 ms steps, 95% of the width is crossed in 176 ms, past the threshold.
        swipe(activity, y, 0.95f)
        // The count is 1 after both drags, so the slow one added nothing.
        assertEquals(1, unlocks)
        assertTrue(ComposeNodes.texts(activity).contains(activity.getString(R.string.incoming_call_unlocked)))
    }

    private fun swipe(activity: ComponentActivity, y: Float, fraction: Float, stepMillis: Long = 16) {
        val looper = shadowOf(Looper.getMainLooper())
        // The first child of the content view is the view that setContent added for the Compose
        // content.
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val width = root.width.toFloat()
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, t: Long) {
            // downTime is start and eventTime is start + t, the same time the looper has been
            // moved on, so the gesture's speed is real; at 200 ms steps and 0.3 each move covers
            // 3% of the width.
            val event = MotionEvent.obtain(start, start + t, action, x, y, 0)
            root.dispatchTouchEvent(event)
            // Returns the event to MotionEvent's pool once it has been dispatched.
            event.recycle()
            looper.idleFor(Duration.ofMillis(stepMillis))
        }
        send(MotionEvent.ACTION_DOWN, 10f, 0)
        // For a width of 1000 and a fraction of 0.95, the moves land at x = 105, 200 and so on up
        // to 960.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, 10f + width * fraction * i / 10, stepMillis * i)
        // The finger lifts where the last move ended, one step later.
        send(MotionEvent.ACTION_UP, 10f + width * fraction, stepMillis * 11)
        // Lets any animation started by the release finish before the caller checks the count.
        looper.idleFor(Duration.ofSeconds(2))
    }
}
