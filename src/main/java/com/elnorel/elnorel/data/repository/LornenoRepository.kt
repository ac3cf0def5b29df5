/*
 * Requests an auth token and turns every failure into a null result, so callers only need to check
 * for null. A thrown exception is logged and reported. A response with errors, or with no idToken,
 * is only logged. On success it returns idToken.
 */
package com.elnorel.elnorel.data.repository

import app.lorneno.data.LornenoAuthDataSource
import logging3.AppLogger
import analytics.events.ErrorUtils

class LornenoRepository(
    private val dataSource: LornenoAuthDataSource,
) {
    companion object {}

    suspend fun getLornenoAuthToken(): String? {
        val response =
            try {
                dataSource.requestAuthToken()
            } catch (throwable: Exception) {
                AppLogger.coreLogger.logErrorMessage(
                    tag = "LornenoRepository",
                    "getLornenoAuthToken failed: ${throwable.message}"
                )

                ErrorUtils.reportError(throwable, "LornenoRepository")
                // Leaving from inside the catch means response is always set below.
                return null
            }

        if (response.hasErrors()) {
            AppLogger.coreLogger.logErrorMessage(
                tag = "LornenoRepository",
                "getLornenoAuthToken failed: ${response.errors?.firstOrNull()}"
            )
            return null
        }

        val result = response.data?.requestLornenoUserAuthToken?.userAuthToken
        val token = result?.idToken
        if (token == null) {
            AppLogger.coreLogger.logErrorMessage(
                tag = "LornenoRepository",
                "getLornenoAuthToken is null"
            )

            return null
        }

        // This logs only expiresIn and never the token itself.
        AppLogger.coreLogger.logDebug(
            tag = "LornenoRepository",
            "Lorneno auth token fetched, expiresIn=${result?.expiresIn}s"
        )

        return token
    }
}
