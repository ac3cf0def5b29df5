package com.elnorel.elnorel.feature.incoming_call

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

// Waits for the given time, then clears the incoming video's loading flag.
internal suspend fun disableLoadingAfterDelay(
    delayMillis: Long,
    model: IncomingCallViewModel
) {
    // Cancelling the calling coroutine during this wait leaves the loading flag unchanged.
    delay(timeMillis = delayMillis)
    model.mutableState.update {
        model.mutableState.value.copy(incomingVideo = it.incomingVideo.copy(isLoading = false))
    }
}
