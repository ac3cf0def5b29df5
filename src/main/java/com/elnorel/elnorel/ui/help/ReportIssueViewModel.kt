/*
 * Sends a feedback message through HelpRepository and exposes two LiveData flags. loading is true
 * while a send is pending, and completion turns true only after a successful result. Factory
 * builds the view model with the repository for ViewModelProvider.
 */
package com.elnorel.elnorel.ui.help

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.ui.help.data.repository.HelpRepository
import kotlinx.coroutines.launch

class ReportIssueViewModel(
    private val repository: HelpRepository
): ViewModel() {

    class Factory(
        private val repository: HelpRepository
    ): ViewModelProvider.Factory {
        /**
         * The cast is unchecked: a ReportIssueViewModel is returned whatever class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            return ReportIssueViewModel(repository) as T
        }
    }

    private val mutableLoading = MutableLiveData(false)
    val loading: LiveData<Boolean> = mutableLoading

    private val mutableCompletion = MutableLiveData(false)
    val completion: LiveData<Boolean> = mutableCompletion

    fun sendFeedback(message: String) {
        // loading is posted before the coroutine starts. Nothing here posts false to completion,
        // so once it is true it stays true.
        mutableLoading.postValue(true)
        viewModelScope.launch {
            repository.sendFeedback(message) {
                // Any result clears loading; completion is set only when the result's value is
                // true, a report that was sent.
                mutableLoading.postValue(false)
                if (it?.valueOrNull == true) {
                    mutableCompletion.postValue(true)
                }
            }
        }
    }
}
