package com.elnorel.elnorel.feature.access

import com.elnorel.elnorel.model.domain.BmxDoorRelease

/**
 * What the door log screen asks of [DoorLogsViewModel.handleUiEvent]: the next page, a pull to
 * refresh, deleting a release (swipe) or opening one (tap).
 */
sealed interface AccessLogUiEvent {
    object LoadNextPage : AccessLogUiEvent

    object RefreshRequested : AccessLogUiEvent

    data class DoorReleaseRequested(val release: BmxDoorRelease) : AccessLogUiEvent

    data class DoorOpenRequested(val release: BmxDoorRelease) : AccessLogUiEvent

    /** Sent back to the screen: show a licence plate release in the access viewer. */
    data class OpenLicensePlateViewer(val door: BmxDoorRelease) : DoorViewerEvent

    /** Sent back to the screen: show any other release in the door viewer. */
    data class OpenLegacyViewer(val door: BmxDoorRelease) : DoorViewerEvent
}

/** The viewer that [DoorLogsViewModel.events] sends the screen to for an opened release. */
sealed interface DoorViewerEvent
