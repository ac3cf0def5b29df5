package com.elnorel.elnorel.feature.incoming_call

// Runs when the room listener reports a failed connection.
internal suspend fun onConnectFailure(model: IncomingCallViewModel) {
    // send suspends this coroutine until the channel accepts Dismiss.
    model.eventChannel.send(element = AccountUserState.Dismiss)
}
