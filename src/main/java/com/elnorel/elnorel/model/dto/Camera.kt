/*
 * Describes one camera by its id. Every other field, from online state to recording permission,
 * has a default.
 */
package com.elnorel.elnorel.model.dto

import androidx.annotation.Keep

@Keep
data class Camera(
    val id: String,
    val name: String? = null,
    val isOnline: Boolean = false,
    val isAuthenticated: Boolean = false,
    val storageDuration: Int = 0,
    val snapshotUrl: String? = null,
    val videoStream: String? = null,
    val videoCookie: String? = null,
    val canViewRecordings: Boolean = false,
)
