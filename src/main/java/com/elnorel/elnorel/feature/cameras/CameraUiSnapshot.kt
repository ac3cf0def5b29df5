/*
 * Groups connection, error, query, camera list and loading flags into one value; as a data class
 * it compares and copies field by field.
 */
package com.elnorel.elnorel.feature.cameras

data class CameraUiSnapshot(
    val isConnected: Boolean,
    val isOffline: Boolean,
    val error: String?,
    val query: String,
    val cameras: List<com.elnorel.elnorel.model.dto.Camera>,
    val isRefreshing: Boolean,
    val isPaging: Boolean,
    val isInitialLoading: Boolean,
    val isFirstLoad: Boolean,
    val lastQuery: String,
    val isSuspended: Boolean
)
