/*
 * Stores a received remote video track in the UI state and clears the loading flag in the same
 * update.
 */
package com.elnorel.elnorel.feature.incoming_call

import com.twilio.video.RemoteVideoTrack
import kotlinx.coroutines.flow.update

internal fun IncomingCallViewModel.updateRemoteVideoTrack(videoTrack: RemoteVideoTrack) {
    mutableState.update {
        mutableState.value.copy(
            incomingVideo = it.incomingVideo.copy(
                videoTrack = videoTrack,
                isLoading = false
            )
        )
    }
}
