// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): this device's microphone
// track.
package com.twilio.video;

public class LocalAudioTrack {
    /** A microphone track, on or off from the start. */
    public static LocalAudioTrack create(android.content.Context context, boolean enabled) {
        LocalAudioTrack track = new LocalAudioTrack();
        track.enabled = enabled;
        return track;
    }

    private boolean enabled = true;
    private boolean released;

    /** Turns the track on or off; a released track stays off. */
    public boolean enable(boolean enabled) {
        if (released) return false;
        this.enabled = enabled;
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release() {
        released = true;
        enabled = false;
    }
}
