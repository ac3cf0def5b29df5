/*
 * Base ViewModel that runs suspend work in viewModelScope through launchDataLoad and turns any
 * exception other than cancellation into an ErrorState event, exposed as LiveData. The flag named
 * loading controls reporting: the first error sets it, and later errors are only logged until
 * hideLoading() clears it.
 */
package com.elnorel.elnorel.sys.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.domain.model.BmxError
import logging3.AppLogger
import errorstate.ErrorState
import errorstate.ErrorStateMapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {
    private val errorEvents = MutableSharedFlow<ErrorState>()
    private val errorFlow = errorEvents.asSharedFlow()
    /**
     * Each read builds a new LiveData from a shared flow without replay, so errors emitted while
     * nothing observes are lost.
     */
    val errorState: LiveData<ErrorState>
        get() = errorFlow.asLiveData()

    private val loading = MutableLiveData(false)

    abstract val logTag: String

    private fun handleError(e: Throwable) {
        AppLogger.error(logTag, e.message ?: "An unknown error occurred")

        // Only one error is reported until hideLoading() resets the flag
        if (loading.value == true) return

        val error = if (e is BmxError) {
            ErrorStateMapper.fromType(e.type)
        } else {
            ErrorState.Unknown
        }

        loading.value = true
        viewModelScope.launch {
            errorEvents.emit(error)
        }
    }

    fun <T> launchDataLoad(
        onCompletion: () -> Unit = {},
        block: suspend () -> T
    ): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                // Runs after success, after a handled error and after cancellation.
                onCompletion()
            }
        }
    }

    fun hideLoading() {
        // postValue applies later on the main thread, so an error raised right after this call may
        // still be suppressed.
        loading.postValue(false)
    }
}
