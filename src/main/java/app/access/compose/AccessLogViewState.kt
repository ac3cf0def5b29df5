package app.access.compose

import com.elnorel.elnorel.model.domain.BmxDoorRelease

/**
 * View state for the Access Log Compose UI.
 */
data class AccessLogViewState(
    val doors: List<BmxDoorRelease> = emptyList(),
    val nextPageCursor: String? = null,
    val isLoading: Boolean = true,
    val isLoadingNextPage: Boolean = false,
    val isRefreshing: Boolean = false,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
    val deletingDoorId: String? = null,  // Currently deleting door (null if none)
    val deletionError: String? = null,    // Deletion error message
    val deletionSuccessful: Boolean = false, // Track if deletion was successful
    val isNetworkAvailable: Boolean = true, // Network connectivity state
)
