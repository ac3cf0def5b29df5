/*
 * Composes the environment picker inside AppTheme with CUSTOM selected and one review app. It
 * reads every text node to find the title, the three lower-case segment labels, the submit button
 * and the app's name. It then taps a segment, the app and the button, and compares the full event
 * list. Because onEvent appends in arrival order, the assertion also checks that each tap sends
 * exactly one event and that composing alone sends none.
 */
package com.elnorel.elnorel.feature.auth.change_enviroment

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.review.ReviewApp
import app.theme.AppTheme
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.ui.ComposeNodes
import environment.ChangeEnvironmentState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The environment picker's screen: its segments, the review apps of CUSTOM, and what a tap sends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangeEnvironmentScreenTest {

    @Test
    fun theCustomEnvironmentShowsItsReviewAppsAndTapsSendTheChoices() {
        // Only the second argument, "pr-7", is looked up on screen, both as text and as a click
        // target.
        val app = ReviewApp(7, "pr-7", "https://accounts.pr-7.example", "https://api.pr-7.example", "", "", "")
        val events = mutableListOf<ChangeEnvironmentEvent>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppTheme {
                ChangeEnvironmentScreen(
                    state = ChangeEnvironmentState(selectedEnvironment = AccountType.CUSTOM, reviewApps = listOf(app)),
                    onEvent = { events += it },
                )
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        val texts = ComposeNodes.texts(activity)
        assertTrue(texts.containsAll(listOf("Change Environment", "production", "sandbox", "custom", "Get environments", "pr-7")))

        // The label is lower case while the event carries AccountType.SANDBOX; this tap must map
        // the text to the enum.
        ComposeNodes.click(activity, "sandbox")
        ComposeNodes.click(activity, "pr-7")
        ComposeNodes.click(activity, "Get environments")
        assertEquals(
            listOf(
                ChangeEnvironmentEvent.OnEnvironmentChanged(AccountType.SANDBOX),
                ChangeEnvironmentEvent.SelectReviewApp(app),
                ChangeEnvironmentEvent.OnSubmitReview,
            ),
            events,
        )
    }
}
