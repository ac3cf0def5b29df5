/*
 * Submits a report through IssueReporter in viewModelScope and exposes two flags: sending, which
 * is true while the submit runs, and closeEvent, which turns true after a result whose data is
 * true.
 */
package com.elnorel.elnorel.feature.help

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import reporting.IssueReporter
import kotlinx.coroutines.launch

class ReportIssueViewModel(private val repository: IssueReporter) : ViewModel() {
    private val sendingState: MutableLiveData<Boolean> = MutableLiveData(false)
    val sending: LiveData<Boolean> = sendingState

    /**
     * Nothing here resets this to false, so an observer that attaches later still receives true at
     * once.
     */
    private val closeSignal: MutableLiveData<Boolean> = MutableLiveData(false)
    val closeEvent: LiveData<Boolean> = closeSignal

    fun sendFeedback(message: String) {
        sendingState.postValue(true)

        viewModelScope.launch {
            val result = repository.submit(message)
            // Any result clears the sending flag; only data of true, a report that was sent,
            // signals close.
            sendingState.postValue(false)
            if (result.data == true) {
                closeSignal.postValue(true)
            }
        }
    }
}
