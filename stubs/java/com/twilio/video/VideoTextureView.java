// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): a TextureView that shows a
// video track, mirrored or not.
package com.twilio.video;

import android.content.Context;
import android.view.TextureView;

public class VideoTextureView extends TextureView implements VideoSink {
    private boolean mirror;

    public VideoTextureView(Context context) {
        super(context);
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
