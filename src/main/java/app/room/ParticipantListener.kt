package app.room

import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack

/**
 * A remote participant's listener: onVideoTrack gets the participant's video once it is
 * subscribed, onReady runs once its audio is subscribed.
 */
fun createParticipantListener(
    onVideoTrack: (RemoteVideoTrack) -> Unit,
    onReady: () -> Unit
): RemoteParticipant.Listener = object : RemoteParticipant.Listener {
    override fun onAudioTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        remoteAudioTrack: RemoteAudioTrack
    ) {
        onReady()
    }

    override fun onVideoTrackSubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrack: RemoteVideoTrack) {
        onVideoTrack(remoteVideoTrack)
    }
}
