// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): another party in a room.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an identity, a listener and a list of audio publications; the SDK's Listener declares far
 * more track callbacks than these two.
 */
public class RemoteParticipant {
    /** Receives a participant's track events. */
    public interface Listener {
        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);
        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrack remoteVideoTrack);
    }

    private final String identity;
    private final List<RemoteAudioTrackPublication> remoteAudioTracks = new ArrayList<>();
    private Listener listener;

    public RemoteParticipant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public List<RemoteAudioTrackPublication> getRemoteAudioTracks() {
        return remoteAudioTracks;
    }
}
