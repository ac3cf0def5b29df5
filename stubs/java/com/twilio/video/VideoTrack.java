// Stand-in for the Twilio Video Android SDK (com.twilio:video-android), which the registry does not
// serve. A track keeps its enabled state and the sinks that it hands its frames to; no media flows
// here, since no Twilio media engine or server is present.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoTrack {
    private final List<VideoSink> sinks = new ArrayList<>();
    private boolean enabled = true;

    public synchronized void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) sinks.add(sink);
    }

    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public synchronized List<VideoSink> getSinks() {
        return new ArrayList<>(sinks);
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
