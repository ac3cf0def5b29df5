/*
 * Pairs an optional Twilio video track with a loading flag for one video stream.
 */
package call

import com.twilio.video.VideoTrack

data class VideoState(
    val videoTrack: VideoTrack? = null,
    val isLoading: Boolean = false
)
