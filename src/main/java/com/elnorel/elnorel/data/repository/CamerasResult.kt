package com.elnorel.elnorel.data.repository

import com.elnorel.elnorel.model.dto.CamerasResponse

/**
 * The class is sealed, so a `when` over results must handle all three cases, including
 * AccessRevoked.
 */
sealed class CamerasResult {
    /** Camera data from the cache or from the network */
    data class Success(val response: CamerasResponse) : CamerasResult()
    /**
     * Network error occurred but we have cached cameras.
     * Contains the cached data so the caller can still show something,
     * together with the [error] that occurred.
     */
    data class FallbackFromHttpError(val response: CamerasResponse, val error: Throwable) : CamerasResult()
    /** 403 Forbidden — cameras are no longer accessible. Cache has been flushed. */
    data object AccessRevoked : CamerasResult()
}
