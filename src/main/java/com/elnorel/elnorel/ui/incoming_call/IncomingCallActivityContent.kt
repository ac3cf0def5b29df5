package com.elnorel.elnorel.ui.incoming_call

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.elnorel.elnorel.api.CallDetails
import kotlin.jvm.internal.Lambda

// Content of the incoming call activity: observes the call state, runs the call effect once and shows the screen.
internal class IncomingCallActivityContent(
    private val activity: IncomingCallActivity,
    private val details: CallDetails
) : Lambda<Unit>(2) {
    @Composable
    fun invoke() {
        // Each new callState value recomposes this content with the latest state.
        val callState by activity.viewModel.callState.collectAsState()

        // The Unit key never changes, so the effect starts once and recomposition does not restart
        // it; leaving composition cancels it.
        LaunchedEffect(Unit) {
            incomingCallEffect(activity, details)
        }

        incomingCallScreen(
            state = callState,
            activatePropertyIntercom = endCallAction(activity)
        )
    }
}
