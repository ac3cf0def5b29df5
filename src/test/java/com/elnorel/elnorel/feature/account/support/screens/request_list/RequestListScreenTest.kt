/*
 * Shows the request list with two requests, then taps the first request, the new-request button
 * and the second request, and checks the three SupportDestinations that onEvent appended, in click
 * order. A details destination's path is built from "support-details", the request's message and
 * its date in epoch milliseconds. For example, "The garage door sticks" at 1_700_000_000_000 gives
 * "support-details/The garage door sticks/1700000000000".
 */
package com.elnorel.elnorel.feature.account.support.screens.request_list

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.support.SupportDestination
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import requeststate.RequestListState
import support.SupportRequest
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestListScreenTest {

    @Test
    fun opensARequestsDetailsOrANewRequest() {
        val request = SupportRequest("The garage door sticks", Date(1_700_000_000_000L))
        // A slash in the message stays within the details route's message segment.
        val slashed = SupportRequest("Gate 2/B sticks", Date(1_700_000_060_000L))
        val destinations = mutableListOf<SupportDestination?>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            RequestListScreen(RequestListState(requests = listOf(request, slashed)), onEvent = { destinations += it })
        }
        shadowOf(Looper.getMainLooper()).idle()

        // Each click appends exactly one destination, so indexes 0, 1 and 2 match the order of
        // these three clicks.
        ComposeNodes.click(activity, request.message)
        ComposeNodes.click(activity, activity.getString(R.string.support_requests_send_new_support_request))
        ComposeNodes.click(activity, slashed.message)

        assertEquals("support-details/${request.message}/${request.date.time}", destinations[0]?.path)
        assertEquals(SupportDestination.NewRequestDestination, destinations[1])
        // Splitting on '/' must give exactly three segments, so the slash in "Gate 2/B sticks"
        // cannot appear raw in the path; Uri.decode on the middle segment must restore the
        // original message.
        assertEquals(listOf("support-details", slashed.message, "${slashed.date.time}"), destinations[2]!!.path.split('/').map(Uri::decode))
    }
}
