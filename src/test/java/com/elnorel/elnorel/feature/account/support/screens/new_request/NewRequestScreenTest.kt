/*
 * Renders the new-request screen in a bare Robolectric activity with a prefilled message, taps the
 * send button found by its string resource, and checks that the last event the screen emitted is a
 * Submit carrying that same message. The onEvent lambda appends every event to a list, so earlier
 * events do not affect the check.
 */
package com.elnorel.elnorel.feature.account.support.screens.new_request

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import newrequest.NewRequestState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewRequestScreenTest {

    @Test
    fun sendsTheTypedDescription() {
        val events = mutableListOf<NewRequestEvent>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            NewRequestScreen(NewRequestState(message = "The lobby light is off"), onEvent = { events += it })
        }
        // Composition runs on the main looper, so it is drained first to make the send button
        // exist before ComposeNodes.click searches for it.
        shadowOf(Looper.getMainLooper()).idle()

        ComposeNodes.click(activity, activity.getString(R.string.new_request_send))
        // the click's pending Compose work runs here, not lost at the sandbox's reset
        shadowOf(Looper.getMainLooper()).idle()

        // Only the last event is compared, so any events emitted before the tap do not affect this
        // check.
        assertEquals(NewRequestEvent.Submit("The lobby light is off"), events.last())
    }
}
