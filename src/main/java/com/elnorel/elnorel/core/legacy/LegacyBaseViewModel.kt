package com.elnorel.elnorel.core.legacy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.model.domain.BmxError
import com.elnorel.elnorel.model.dto.APUException
import app.error4.ErrorAction
import app.error4.ErrorTracker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import logging.Logger2
import org.koin.core.component.KoinComponent
import analytics.events.ErrorUtils
import logging3.AppLogger

abstract class LegacyBaseViewModel : ViewModel(), KoinComponent {

    /**
     * No replay or buffer, so emit suspends until current collectors take the action, and actions
     * emitted while nothing collects are dropped.
     */
    private val events = MutableSharedFlow<ErrorAction>()
    /**
     * Acts as a gate: while true, no further error actions are emitted. Only hideLoading sets it
     * back to false.
     */
    private val loading = MutableLiveData(false)

    abstract val tag: String

    private val eventFlow: SharedFlow<ErrorAction> = events.asSharedFlow()

    /**
     * Each call builds a new LiveData over the same flow. Actions emitted while it has no active
     * observer are not replayed.
     */
    fun getEventLiveData(): LiveData<ErrorAction> = eventFlow.asLiveData()


    /**
     * Launches a data loading coroutine with automatic error handling.
     *
     * Error handling strategy:
     * - 401 (unauthorized): only logged
     * - 429 (rate limit): emits [ErrorAction.TooManyRequests]
     * - Other errors: passed to handleError() for the appropriate UI action
     *
     * @param showError If true, errors are emitted as actions for UI display
     * @param onCompletion Optional callback executed after block completes (success or failure)
     * @param block The suspending function to execute
     */
    fun launchDataLoad(
        showError: Boolean = true,
        onCompletion: () -> Unit = {},
        block: suspend () -> Unit,
    ): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Throwable) {
            // Cancellation and Error are rethrown here, so the cancellation check in handleError
            // only matches a cancellation wrapped as a cause.
            when {
                // Rethrow coroutine cancellation and Error - these should not be caught
                e is CancellationException || e is Error -> throw e

                else -> {
                    AppLogger.networkLogFacade.logErrorMessage(
                        tag,
                        "launchDataLoad caught Throwable: ${e::class.simpleName} - ${e.message}"
                    )
                    // Check HTTP status code for special handling
                    val statusCode = extractStatusCode(e)

                    // A 401 or 429 never reaches handleError, so it is not reported and the
                    // loading gate is not checked.
                    when (statusCode) {
                        401 -> {
                            // 401: only log and abort
                            Logger2.warn(tag, "Code error is equal 401, abort")
                        }

                        429 -> {
                            // 429 Too Many Requests.
                            events.emit(ErrorAction.TooManyRequests)
                        }

                        else -> {
                            // All other errors
                            handleError(e, showError)
                        }
                    }
                }
            }
        } finally {
            // Runs on success, on a caught failure, on cancellation and on a rethrown Error.
            onCompletion()
        }
    }

    fun hideLoading() {
        // postValue applies later on the main thread, so loading.value can still read true right
        // after this call.
        loading.postValue(false)
    }

    protected fun showNetworkError() {
        if (loading.value == true) return

        // The flag is set at once, so a second error arriving before the action is collected no
        // longer passes the gate.
        loading.value = true
        viewModelScope.launch {
            events.emit(ErrorAction.NoError)
        }
    }

    /**
     * Extract HTTP status code from exception if available.
     */
    private fun extractStatusCode(e: Throwable): Int? {
        // Only one level of cause is checked, and only for BmxError. A null result means no
        // special status handling.
        return when (e) {
            is BmxError -> e.statusCode
            is APUException -> e.statusCode
            else -> e.cause?.let { cause ->
                if (cause is BmxError) cause.statusCode else null
            }
        }
    }

    private fun handleError(e: Throwable, showError: Boolean) {
        val errorMessage = e.message ?: "An unknown error occurred"
        Logger2.error(tag, errorMessage)

        // Ignore cancellation exceptions (expected when coroutine is cancelled)
        val isCancellation = e is CancellationException || e.cause is CancellationException
        if (isCancellation) {
            return
        }

        // Ignore cache misses
        val isCacheMiss = ErrorUtils.isCacheMiss(e)
        // Cache misses and network errors return before reportError, so they are never reported.
        if (isCacheMiss) {
            return
        }

        // Network errors are only logged, not reported
        val isNetworkError = ErrorUtils.isNetworkError(e)
        if (isNetworkError) {
            AppLogger.networkLogFacade.logWarningMessage(tag, "Network error (not logged to Crashlytics): $errorMessage")
            // Only show if requested and not already in loading state
            if (showError) showNetworkError()
            return
        }

        // Report all other errors
        ErrorUtils.reportError(e, errorMessage)

        // Only emit an error action if explicitly requested
        // Prevent duplicate error-message if loading is already active
        if (showError && loading.value != true) {
            // Classify error, then emit action asynchronously
            val action = when (e) {
                is BmxError -> ErrorTracker.shouldReport(e.errorType)
                is APUException -> ErrorTracker.classify(e)
                else -> ErrorAction.Dismissed
            }
            loading.value = true
            viewModelScope.launch {
                events.emit(action)
            }
        }
    }
}
