// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): the entry point that joins
// a room. No Twilio server is reachable here, so the room stays CONNECTING until it is
// disconnected.
package com.twilio.video;

import android.content.Context;

public final class Video {
    private Video() {}

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener listener) {
        return new Room(connectOptions.getRoomName(), listener);
    }
}
