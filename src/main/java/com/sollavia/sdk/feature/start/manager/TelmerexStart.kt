package com.sollavia.sdk.feature.start.manager

import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.domain.response.StartResponse

/**
 * Starts the TELMEREX side with the given configuration and reports the outcome.
 */
interface TelmerexStart {
    suspend fun start(configuration: Configuration): StartResponse
}
