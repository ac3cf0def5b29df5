// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): a participant's audio.
package com.twilio.video;

public class RemoteAudioTrack {
    private boolean playbackEnabled = true;

    public void enablePlayback(boolean enabled) {
        playbackEnabled = enabled;
    }

    public boolean isPlaybackEnabled() {
        return playbackEnabled;
    }
}
