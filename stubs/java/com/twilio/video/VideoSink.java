// Stand-in for the Twilio Video Android SDK (com.twilio:video-android), which the registry does not
// serve: a view that a video track draws into.
package com.twilio.video;

public interface VideoSink {
    /** Called with each frame of a track that this sink is added to. */
    void onFrame(Object frame);
}
