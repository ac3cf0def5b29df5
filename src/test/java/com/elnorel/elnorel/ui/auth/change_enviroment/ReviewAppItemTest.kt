/*
 * Renders ReviewAppItem in a bare ComponentActivity and reads it through ComposeNodes. The item
 * shows the review app's name, id, API URL and accounts URL, and clicking the node that holds the
 * name calls onClick exactly once. The @Config replaces the app's Application, so none of its
 * startup runs.
 */
package com.elnorel.elnorel.ui.auth.change_enviroment

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.review.ReviewApp
import com.elnorel.elnorel.ui.ComposeNodes
import com.elnorel.elnorel.ui.auth.change_enviroment.components.ReviewAppItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReviewAppItemTest {

    @Test
    fun showsTheReviewAppsAddressesAndReportsItsChoice() {
        val app = ReviewApp(42, "pr-42", "https://accounts.pr-42.example", "https://api.pr-42.example",
            "2026-01-01", "2026-01-02", "2026-01-03")
        val chosen = mutableListOf<ReviewApp>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ReviewAppItem(item = app, onClick = { chosen += app }) }
        // Idling lets the first composition run, so the semantics tree exists before texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val texts = ComposeNodes.texts(activity)
        assertTrue(texts.contains("pr-42"))
        assertTrue(texts.contains("id: 42"))
        assertTrue(texts.contains("API url: https://api.pr-42.example"))
        assertTrue(texts.contains("Accounts url: https://accounts.pr-42.example"))

        // This clicks the clickable node whose subtree contains the "pr-42" text. The list then
        // holds exactly one entry.
        ComposeNodes.click(activity, "pr-42")
        assertEquals(listOf(app), chosen)
    }
}
