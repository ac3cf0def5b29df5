/*
 * Holds the camera list view state; every field has a default, so CamerasListViewState() starts
 * connected and idle, with an empty query and more pages assumed.
 */
package com.elnorel.elnorel.feature.cameras

data class CamerasListViewState(
    val error: String? = null,
    val hasMorePages: Boolean = true,
    val isNetworkConnected: Boolean = true,
    val isListRefreshing: Boolean = false,
    val loadingState : LoadState2 = LoadState2.Idle,
    val searchQuery: String = "",
    val isOffline: Boolean = false,
    val showSearchBar: Boolean = false,
    val isSuspended: Boolean = false,
)
