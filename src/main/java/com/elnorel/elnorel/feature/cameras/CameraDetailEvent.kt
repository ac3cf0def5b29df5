package com.elnorel.elnorel.feature.cameras

import java.util.Date

/**
 * What the camera detail screen's recording controls send to [CameraDetailViewModel.onEvent].
 */
sealed interface CameraDetailEvent {
    data class SearchWithDate(val date: Date) : CameraDetailEvent
    data object NextDay : CameraDetailEvent
    data object PreviousDay : CameraDetailEvent
}
