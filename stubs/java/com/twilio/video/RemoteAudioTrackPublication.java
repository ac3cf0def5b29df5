// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): a published audio track,
// whose track is null until it is subscribed.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    private final RemoteAudioTrack remoteAudioTrack;

    public RemoteAudioTrackPublication(RemoteAudioTrack remoteAudioTrack) {
        this.remoteAudioTrack = remoteAudioTrack;
    }

    public RemoteAudioTrack getRemoteAudioTrack() {
        return remoteAudioTrack;
    }
}
