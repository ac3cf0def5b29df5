package com.elnorel.elnorel.data.repository

import com.elnorel.elnorel.model.dto.CamerasResponse

/**
 * Result of fetching camera data. This distinguishes between full success, an error with a
 * fallback response, and access being revoked
 */
sealed class CamerasResult {
    /**
     * Cameras were fetched successfully
     */
    data class Success(val response: CamerasResponse) : CamerasResult()

    /**
     * The API call failed, but a fallback response is provided along with the error
     */
    data class FallbackFromHttpError(
        val response: CamerasResponse,
        val error: Throwable
    ) : CamerasResult()

    /**
     * Access to camera features was revoked
     */
    data object AccessRevoked : CamerasResult()
}
