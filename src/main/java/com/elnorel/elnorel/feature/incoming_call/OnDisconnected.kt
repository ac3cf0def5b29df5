package com.elnorel.elnorel.feature.incoming_call

// Runs when the room listener reports a disconnect; ignored while the room is being closed.
internal suspend fun onDisconnected(model: IncomingCallViewModel) {
    // While isRoomClosing is true, a disconnect emits nothing.
    if (!model.isRoomClosing) {
        model.eventChannel.send(element = AccountUserState.Dismiss)
    }
}
