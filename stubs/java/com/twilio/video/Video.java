// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): the entry point that joins
// a room. No Twilio server is reachable here: the room connects, on the caller's looper as the SDK
// calls back, with this device alone in it (the other side's video never comes).
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Video {
    private Video() {}

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener listener) {
        Room room = new Room(connectOptions.getRoomName(), listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(room::connected);
        return room;
    }
}
