/*
 * Declares a closed set of camera actions, each carrying one new value: a flag, an error, a query
 * or a load state.
 */
package com.elnorel.elnorel.feature.cameras

import app.callback.Action

/**
 * Sealed, so a when over it can be exhaustive without an else branch.
 */
sealed interface CameraAction : Action {
        data class SetIsNetworkConnected(val isConnected: Boolean) : CameraAction
        data class SetError(val error: String?) : CameraAction
        data class SetLoadingState(val loadingState: LoadState2) : CameraAction
        data class SetHasMorePages(val hasMore: Boolean) : CameraAction
        data class UpdateSearchQuery(val query: String) : CameraAction
        data class SetSuspendedState(val isSuspended: Boolean) : CameraAction
    }
