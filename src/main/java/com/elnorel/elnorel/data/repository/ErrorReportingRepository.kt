/*
 * Sends logs, errors and the user id to Firebase Crashlytics, and turns Crashlytics collection on
 * or off to follow ConsentRepository. recordException routes each throwable by ErrorUtils: network
 * errors are wrapped in NetworkNonFatalException with a summary message, other reportable errors
 * are sent as they are, and the rest are dropped. Construction restores a saved user id and starts
 * a coroutine that re-applies the collection flag whenever consent or the opt-in requirement
 * changes.
 */
package com.elnorel.elnorel.data.repository

import analytics.events.ErrorUtils
import analytics.events.StringUtils
import app.support.PreferenceStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging3.AppLogger

class ErrorReportingRepository(
    private val consentRepository: ConsentRepository
) {
    /**
     * Declared above the init block because observeAnalyticsConsent launches into this scope from
     * there.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        restoreUserId()
        observeAnalyticsConsent()
    }

    /**
     * The instance is fetched from FirebaseCrashlytics on every access rather than held in a
     * field.
     */
    private val crashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    fun log(message: String) {
        crashlytics.log(message)
    }

    private fun recordNetworkError(tag: String, error: Throwable) {
        AppLogger.getCoreLogger().logWarningMessage(
            tag,
            "Recorded exception",
            error
        )
        // Tag "Api" with an IOException "timeout" gives "Api | IOException: timeout"; a null
        // message drops the colon part.
        val message = buildString {
            append(tag)
            append(" | ")
            append(error::class.java.simpleName)
            error.message?.let {
                append(": ")
                append(it)
            }
        }
        crashlytics.log("network_non_fatal tag=$tag original=${error::class.java.name} msg=${error.message}")
        // Wrapping gives network failures one exception type in reports, with the original kept as
        // the cause.
        crashlytics.recordException(NetworkNonFatalException(message, error))
    }

    private fun recordError(tag: String, error: Throwable) {
        AppLogger.getCoreLogger().logWarningMessage(
            tag,
            "Recorded exception",
            error
        )
        crashlytics.log("$tag ${error.message}")
        crashlytics.recordException(error)
    }

    private class NetworkNonFatalException(
        message: String,
        cause: Throwable
    ) : Exception(message, cause)

    fun recordException(tag: String, error: Throwable) {
        /**
         * The network check comes first, so an error matching both goes only down the network
         * path; an error matching neither is not recorded.
         */
        when {
            ErrorUtils.isNetworkError(error) -> recordNetworkError(tag, error)
            ErrorUtils.isReportableError(error) -> recordError(tag, error)
        }
    }


    private fun observeAnalyticsConsent() {
        // An explicit user choice wins. Without one, collection is enabled only when optInRequired
        // is false; null (still unresolved) or true disables it.
        combine(
            consentRepository.optInRequired,
            consentRepository.analyticsConsent
        ) { optInRequired, userConsent ->
            userConsent ?: (optInRequired == false)
        }
            .onEach { enabled ->
                crashlytics.setCrashlyticsCollectionEnabled(enabled)
            }
            .launchIn(scope)
    }

    private fun restoreUserId() {
        // A missing or empty stored id skips setUserId entirely.
        PreferenceStore.getString(
            "current_user_id",
            ""
        )?.takeIf { it.isNotEmpty() }?.let { id ->
            val stringUtils = StringUtils.digitsOnly(id)
            // IllegalStateException from Crashlytics is logged here instead of escaping the
            // constructor.
            try {
                AppLogger.getCoreLogger().logDebug("ErrorReportingRepository", "restoreUserId(), id: $stringUtils")
                setUserId(stringUtils)
            } catch (e: IllegalStateException) {
                AppLogger.getCoreLogger().logErrorMessage("ErrorReportingRepository", "Crashlytics error: ${e.message}")
            }
        }
    }

    fun setUserId(userId: String) {
        crashlytics.setUserId(userId)
    }

    fun clearUserId() {
        // An empty string replaces the id, since setUserId takes a non-null String.
        crashlytics.setUserId("")
    }
}
