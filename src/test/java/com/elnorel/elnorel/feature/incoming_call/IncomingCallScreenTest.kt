/*
 * Renders IncomingCallScreen in a ComponentActivity under AppTheme. The screen is driven by a
 * mutableStateOf holding IncomingCallState, so the test can change the call while the screen is
 * shown. Every action the screen emits is added to a list. Texts and click actions are read from
 * the semantics nodes that ComposeNodes returns. The test checks the ringing texts, clicks the
 * last clickable node and expects OnCallAnswered, then marks the call accepted with a duration and
 * expects it shown as minutes and seconds.
 */
package com.elnorel.elnorel.feature.incoming_call

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import call.IncomingCallState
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
import org.robolectric.annotation.GraphicsMode
import theme.AppTheme

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IncomingCallScreenTest {

    @Test
    fun aRingingCallIsAnsweredFromItsButtonAndTheTakenCallShowsItsDuration() {
        val actions = mutableListOf<IncomingCallAction>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val state = mutableStateOf(IncomingCallState(panelName = "Lobby", visitorType = "Visitor"))
        activity.setContent { AppTheme { IncomingCallScreen(state.value) { actions += it } } }
        // Runs the first composition before the texts are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ComposeNodes.texts(activity).contains(activity.getString(R.string.incoming_call_incoming_call_text)))
        assertTrue(ComposeNodes.texts(activity).contains(activity.getString(R.string.incoming_call_accept)))
        // Decline, then accept: the last of the call's round buttons takes the call.
        ComposeNodes.all(activity).last { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // last() holds the action the click just sent.
        assertEquals(IncomingCallAction.OnCallAnswered, actions.last())

        // Setting the state's value recomposes the screen with the taken call.
        state.value = state.value.copy(callState = CallState.ACCEPTED, callSeconds = 65)
        // Runs the recomposition the state change scheduled.
        shadowOf(Looper.getMainLooper()).idle()
        // 65 seconds is 1 minute and 5 seconds, each padded to two digits: "01:05".
        assertTrue(ComposeNodes.texts(activity).contains("01:05"))
    }
}
