package com.elnorel.elnorel.feature.cameras

import com.elnorel.elnorel.model.dto.Camera

/**
 * What the cameras list shows in its content area, as [CamerasListViewModel] resolves it from the
 * load state, the network and the cameras loaded so far. The cached-content states carry the
 * cameras that stay visible under their banner.
 */
sealed interface ViewState {
    data object Loading : ViewState
    data class Content(val cameras: List<Camera>) : ViewState
    data object NetworkError : ViewState
    data object EmptySearchResult : ViewState
    data object Empty : ViewState
    data object BackendError : ViewState
    data class OfflineContent(val cameras: List<Camera>) : ViewState
    data class BackendErrorContent(val cameras: List<Camera>) : ViewState
    data object Idle : ViewState
    /** Nothing in the content area: a refresh of an empty list shows only the pull indicator. */
    data object Hidden : ViewState
}
