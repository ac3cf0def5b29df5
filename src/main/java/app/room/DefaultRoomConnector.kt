package app.room

import android.content.Context
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.Room
import com.twilio.video.Video

/**
 * Joins the call's Twilio room, named by the call's guid, with the microphone and camera tracks
 * on or off as the caller asks.
 */
class DefaultRoomConnector(private val context: Context) : CallNotifier {

    override fun connect(guid: String, token: String, microphoneEnabled: Boolean, cameraEnabled: Boolean): RoomConnection {
        val audioTrack = LocalAudioTrack.create(context, microphoneEnabled)
        val videoTrack = LocalVideoTrack.create(context, cameraEnabled)
        val connectOptions = ConnectOptions.Builder(token)
            .roomName(guid)
            .audioTracks(listOf(audioTrack))
            .videoTracks(listOf(videoTrack))
            .build()
        return RoomConnection(audioTrack, videoTrack, connectOptions)
    }

    override fun join(connectOptions: ConnectOptions, listener: Room.Listener): Room =
        Video.connect(context, connectOptions, listener)
}
