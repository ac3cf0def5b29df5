package app.room

import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.Room

/**
 * The intercom call's video room: connect prepares this device's tracks and the options for the
 * call's room, join enters the room with them.
 */
interface CallNotifier {
    fun connect(guid: String, token: String, microphoneEnabled: Boolean, cameraEnabled: Boolean): RoomConnection

    fun join(connectOptions: ConnectOptions, listener: Room.Listener): Room
}

/** This device's tracks for a call, and the options that join the call's room with them. */
data class RoomConnection(
    val audioTrack: LocalAudioTrack,
    val videoTrack: LocalVideoTrack,
    val connectOptions: ConnectOptions
)
