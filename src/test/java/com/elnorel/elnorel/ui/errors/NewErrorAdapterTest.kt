/*
 * Shows NewErrorAdapter's error in a ComposeView whose callbacks record "report" or "dismiss" in
 * calls. The test checks the offer texts, then checks that "no thanks" fires only the dismiss
 * callback.
 */
package com.elnorel.elnorel.ui.errors

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewErrorAdapterTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private val calls = mutableListOf<String>()

    private fun showError(): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity)
        activity.setContentView(view)
        NewErrorAdapter.showError(view, { calls += "report" }, { calls += "dismiss" })
        // Runs tasks posted with delays of up to two seconds as well as immediate ones, before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity
    }

    @Test
    fun showsTheReportOfferAndNoThanksDismissesWithoutReporting() {
        val activity = showError()
        val texts = ComposeNodes.texts(activity)
        assertTrue(texts.contains(activity.getString(R.string.support_error_share_details)))
        assertTrue(texts.contains(activity.getString(R.string.support_report_issue)))
        ComposeNodes.click(activity, activity.getString(R.string.support_no_thanks))
        assertEquals(listOf("dismiss"), calls)
    }
}
