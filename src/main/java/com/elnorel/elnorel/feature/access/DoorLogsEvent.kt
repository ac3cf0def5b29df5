/*
 * Defines the closed set of events, each an Action, that describe changes to door-log state:
 * tenant and connectivity changes, loading and refresh flags, errors, and the progress, failure or
 * result of deleting doors.
 */
package com.elnorel.elnorel.feature.access

import app.callback.Action
import com.elnorel.elnorel.model.domain.BmxDoorRelease

sealed interface DoorLogsEvent : Action {
    data class TenantUpdated(val tenantId: String) : DoorLogsEvent

    data class SetIsNetworkConnected(val isConnected: Boolean) : DoorLogsEvent

    /**
     * Carries one loaded batch of door releases together with the cursor for the next page, which
     * may be null.
     */
    data class DoorLogsLoaded(val doors: List<BmxDoorRelease>, val nextPageCursor: String?) : DoorLogsEvent

    data class Error(val message: String) : DoorLogsEvent

    data class Loading(val isLoading: Boolean) : DoorLogsEvent

    data class LoadingNextPage(val isLoading: Boolean) : DoorLogsEvent

    data class Refreshing(val isRefreshing: Boolean) : DoorLogsEvent

    data class DeletionInProgress(val doorId: String) : DoorLogsEvent

    data class DeletionError(val message: String) : DoorLogsEvent

    data class DoorsDeleted(val doors: List<BmxDoorRelease>) : DoorLogsEvent
}
