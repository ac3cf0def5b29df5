// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): this device's camera track.
package com.twilio.video;

public class LocalVideoTrack extends VideoTrack {
    private boolean released;

    /** A camera track, on or off from the start. */
    public static LocalVideoTrack create(android.content.Context context, boolean enabled) {
        LocalVideoTrack track = new LocalVideoTrack();
        track.setEnabled(enabled);
        return track;
    }

    /** Turns the track on or off; a released track stays off. */
    public boolean enable(boolean enabled) {
        if (released) return false;
        setEnabled(enabled);
        return true;
    }

    public void release() {
        released = true;
        setEnabled(false);
    }

    public boolean isReleased() {
        return released;
    }
}
