package com.elnorel.elnorel.feature.incoming_call

// Runs from the room listener's connected callback.
internal suspend fun onConnected(model: IncomingCallViewModel) {
    // A successful connection emits Dismiss, the same as a failure.
    model.eventChannel.send(element = AccountUserState.Dismiss)
}
