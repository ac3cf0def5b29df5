/*
 * Shows VisitorPassContactInfoQuestionBottomSheetFragment with two no-op callbacks, recreates the
 * activity as after a rotation, and expects the fragment manager to hold no fragments. After each
 * step, idling the main looper for two seconds lets posted and delayed work run.
 */
package com.elnorel.elnorel.feature.obtaria

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VisitorPassContactInfoQuestionBottomSheetFragmentTest {

    @Test
    fun theSheetRebuiltAfterATurnCloses() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        VisitorPassContactInfoQuestionBottomSheetFragment({}, {})
            .show(screen.get().supportFragmentManager, "VisitorPassContactInfoQuestion")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // Comparing against an empty list prints any leftover fragments in the failure message.
        assertEquals(emptyList<Any>(), screen.get().supportFragmentManager.fragments)
    }
}
