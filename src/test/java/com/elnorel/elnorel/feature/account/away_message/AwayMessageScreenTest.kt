/*
 * Renders the away-message screen with a state that can be saved, clicks the save control found by
 * its string resource, and checks that the last action sent is SaveClicked carrying the message
 * shown.
 */
package com.elnorel.elnorel.feature.account.away_message

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import awaymessage.AwayMessageState
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AwayMessageScreenTest {

    @Test
    fun savesTheMessageShown() {
        val actions = mutableListOf<AwayMessageAction>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AwayMessageScreen(AwayMessageState(message = "Back on Monday", canSave = true), onAction = { actions += it })
        }
        // Idling the main looper lets the composition run before the node is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        ComposeNodes.click(activity, activity.getString(R.string.away_message_save))

        // Only the last action is checked, so earlier actions sent while composing do not fail the
        // test.
        assertEquals(AwayMessageAction.SaveClicked("Back on Monday"), actions.last())
    }
}
