package app.room

import android.app.Application
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.TwilioException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultRoomConnectorTest {

    private val connector = DefaultRoomConnector(RuntimeEnvironment.getApplication())

    @Test
    fun theCallsRoomIsNamedByItsGuidAndCarriesTheTracksAsTheCallerAsks() {
        val connection = connector.connect("call-guid", "provider-token", microphoneEnabled = false, cameraEnabled = true)

        assertFalse(connection.audioTrack.isEnabled)
        assertTrue(connection.videoTrack.isEnabled)
        assertEquals("call-guid", connection.connectOptions.roomName)
        assertEquals("provider-token", connection.connectOptions.accessToken)
        assertEquals(listOf(connection.audioTrack), connection.connectOptions.audioTracks)
        assertEquals(listOf(connection.videoTrack), connection.connectOptions.videoTracks)

        var disconnected: Room? = null
        val room = connector.join(connection.connectOptions, object : Room.Listener {
            override fun onConnected(room: Room) = Unit
            override fun onConnectFailure(room: Room, twilioException: TwilioException) = Unit
            override fun onReconnecting(room: Room, twilioException: TwilioException) = Unit
            override fun onReconnected(room: Room) = Unit
            override fun onDisconnected(room: Room, twilioException: TwilioException?) { disconnected = room }
            override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) = Unit
            override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) = Unit
            override fun onRecordingStarted(room: Room) = Unit
            override fun onRecordingStopped(room: Room) = Unit
        })
        assertEquals("call-guid", room.name)
        room.disconnect()
        assertSame(room, disconnected)
    }

    @Test
    fun theParticipantListenerHandsOnTheVideoAndReportsReadyOnceAudioArrives() {
        var video: RemoteVideoTrack? = null
        var ready = false
        val listener = createParticipantListener({ video = it }, { ready = true })
        val participant = RemoteParticipant("panel")
        val track = RemoteVideoTrack()

        listener.onVideoTrackSubscribed(participant, track)
        assertSame(track, video)
        assertFalse(ready)

        val audio = RemoteAudioTrack()
        listener.onAudioTrackSubscribed(participant, RemoteAudioTrackPublication(audio), audio)
        assertTrue(ready)
    }
}
