// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): what a room connection
// carries (the access token, the room's name, this device's tracks).
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder gathers the token, room name and track lists; build copies both lists, so later builder
 * calls leave built options unchanged, while getters hand out the options' own lists.
 */
public class ConnectOptions {
    private final String accessToken;
    private final String roomName;
    private final List<LocalAudioTrack> audioTracks;
    private final List<LocalVideoTrack> videoTracks;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        audioTracks = new ArrayList<>(builder.audioTracks);
        videoTracks = new ArrayList<>(builder.videoTracks);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRoomName() {
        return roomName;
    }

    public List<LocalAudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public List<LocalVideoTrack> getVideoTracks() {
        return videoTracks;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private final List<LocalAudioTrack> audioTracks = new ArrayList<>();
        private final List<LocalVideoTrack> videoTracks = new ArrayList<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> tracks) {
            audioTracks.clear();
            audioTracks.addAll(tracks);
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> tracks) {
            videoTracks.clear();
            videoTracks.addAll(tracks);
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
