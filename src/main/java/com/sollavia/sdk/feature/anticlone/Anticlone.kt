/*
 * Exposes a single query returning the current anticlone status.
 */
package com.sollavia.sdk.feature.anticlone

import com.sollavia.sdk.domain.AnticloneStatus

interface Anticlone {
    fun getAnticloneStatus(): AnticloneStatus
}
