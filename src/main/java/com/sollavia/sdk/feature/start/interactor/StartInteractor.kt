/*
 * Declares the single suspend entry point that starts the SDK with a configuration.
 */
package com.sollavia.sdk.feature.start.interactor

import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.domain.response.StartResponse

interface StartInteractor {
    suspend fun start(configuration: Configuration): StartResponse
}
