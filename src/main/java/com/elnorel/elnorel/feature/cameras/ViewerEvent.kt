/*
 * Closed set of viewer actions, each a data class carrying one update such as loading or error
 * status, selection and time-zone changes, camera details, connectivity, the live stream URL and
 * cookie, or loaded recordings. Being sealed lets a when over ViewerEvent cover every case without
 * an else branch.
 */
package com.elnorel.elnorel.feature.cameras

import app.callback.Action
import com.elnorel.elnorel.model.dto.RecordingSequence
import java.util.Date

sealed interface ViewerEvent : Action {
    data class Loading(val isLoading: Boolean) : ViewerEvent
    data class Error(val message: String) : ViewerEvent
    data class SetSelectedDate(val date: Date) : ViewerEvent
    data class SetBuildingTimeZone(val timeZoneId: String?) : ViewerEvent
    data class SetCameraName(
        val name: String?,
        val isCameraOnline: Boolean,
        val storageDuration: Int,
        val canViewRecordings: Boolean
    ) : ViewerEvent
    data class SetIsNetworkConnected(val isConnected: Boolean) : ViewerEvent
    data class SetLiveStreamInfo(val url: String, val cookie: String) : ViewerEvent
    data class CameraRecordingsLoaded(
        val sequence: RecordingSequence,
        val url: String,
        val hasMatch: Boolean
    ) : ViewerEvent
}
