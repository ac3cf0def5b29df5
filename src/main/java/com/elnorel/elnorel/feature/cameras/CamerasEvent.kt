package com.elnorel.elnorel.feature.cameras

/**
 * What the cameras list sends to [CamerasListViewModel.onEvent]: a new search query, a pull to
 * refresh, or a scroll near the end of the loaded cameras.
 */
sealed interface CamerasEvent {
    data class QueryChanged(val query: String) : CamerasEvent
    data object Refresh : CamerasEvent
    data object LoadMore : CamerasEvent
}
