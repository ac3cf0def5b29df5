/*
 * Holds one immutable snapshot of a camera detail screen, covering the recording, live stream,
 * connectivity, storage and readiness values it shows.
 */
package app.compose.cameras

import com.elnorel.elnorel.model.dto.RecordingSequence
import java.util.Date

/**
 * Every field has a default, so the no-argument constructor gives the starting state.
 */
data class CameraDetailViewState(
    val cameraName: String? = null,
    val isLoading: Boolean = false,
    val selectedDate: Date? = null,
    val sequence: RecordingSequence? = null,
    val recordingUrl: String? = null,
    val errorMessage: String? = null,
    val liveStreamInfo: Pair<String, String>? = null,
    val isCameraOnline: Boolean = false,
    val showLiveOnly: Boolean = true,
    val showLiveOnlyMessage: Boolean = false,
    val storageDuration: Int = 0,
    val buildingTimeZoneId: String? = null,
    val isNetworkConnected: Boolean = false,
    val loadingStates: LoadingStates = LoadingStates()
)
