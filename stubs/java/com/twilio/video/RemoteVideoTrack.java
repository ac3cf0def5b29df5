// Stand-in for the Twilio Video Android SDK (com.twilio:video-android): a participant's video.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
}
