/*
 * Checks the timed start of the wing view's animations under Robolectric's paused main looper. A
 * fresh view is built and attached for each test. Wings two and three must be animating after 800
 * ms, while wing one starts only on startWing1Animation. clearAnimations must stop the wings but
 * leave starts that are still queued on the looper.
 */
package com.elnorel.elnorel.component.legacy.widget

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import com.elnorel.elnorel.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ButterflyWingAnimationTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val wings = ButterflyWingAnimation(activity, null).also { activity.setContentView(it) }
    /**
     * The non-null assertion makes a missing id fail the test at the lookup.
     */
    private fun wing(id: Int): View = wings.findViewById<View>(id)!!

    @Test
    fun wingsStartOnTheirOwnDelaysAndWingOneOnlyWhenAsked() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertNotNull(wing(R.id.wing2).animation)
        assertNotNull(wing(R.id.wing3).animation)
        assertNull(wing(R.id.wing1).animation)

        wings.startWing1Animation()
        assertNotNull(wing(R.id.wing1).animation)
    }

    @Test
    fun clearAnimationsStopsEveryWingButLeavesPendingStarts() {
        wings.startWing1Animation()
        wings.clearAnimations()
        assertNull(wing(R.id.wing1).animation)

        // Advancing 1600 ms after the clear lets a start that is still queued reach wing four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertNotNull(wing(R.id.wing4).animation)
    }
}
