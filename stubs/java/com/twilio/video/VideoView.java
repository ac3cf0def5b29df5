// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): a SurfaceView that shows a
// video track, mirrored or not (layouts declare it).
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView implements VideoSink {
    private boolean mirror;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1f : 1f);
    }

    public boolean getMirror() {
        return mirror;
    }

    @Override
    public void onFrame(Object frame) {
        invalidate();
    }
}
