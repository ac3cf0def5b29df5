/*
 * Serves call history to the UI with one LiveData per CallHistoryFilter, built lazily from the
 * store's history streams. A single selected filter, RECEIVED at first, chooses which LiveData
 * currentLiveData returns and which filter the store's load, refresh, remove and hasLogs calls
 * use. Each of those store calls also gets a one-element list holding the selected tenant's id.
 * Changing the filter triggers a reload, while reselecting the current one does nothing.
 */
package com.elnorel.elnorel.legacy.recent.calls.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap

import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.recent.calls.data.CallHistoryFilter
import com.elnorel.elnorel.legacy.recent.calls.data.CallHistoryStore
import com.elnorel.elnorel.legacy.recent.calls.data.CallLog

import java.util.EnumMap

class CallHistoryViewModel(private val callHistoryRepository: CallHistoryStore) : ViewModel() {
    /**
     * Built on first access, with an entry for every filter value.
     */
    private val historyLiveDataMap = lazy {
        val data = EnumMap<CallHistoryFilter, LiveData<Resource<List<CallLog>>>>(CallHistoryFilter::class.java)

        CallHistoryFilter.values().forEach { filter ->
            val liveData = MutableLiveData<Resource<List<CallLog>>>()
            // Each resource from the store is posted to the same per-filter MutableLiveData, so
            // observers keep one LiveData instance while its value updates.
            data[filter] = callHistoryRepository.getHistory(filter).switchMap { resource ->
                liveData.postValue(resource)
                liveData
            }
        }

        return@lazy data
    }

    private var selectedFilter: CallHistoryFilter = CallHistoryFilter.RECEIVED

    private val filterLiveData: EnumMap<CallHistoryFilter, LiveData<Resource<List<CallLog>>>>
        get() = historyLiveDataMap.value

    var tenants: List<BmxTenant> = emptyList()

    // A tenant's GraphQL id ends in its REST id, as "prod-tenant-7" for 7.
    private fun selectedTenantId(): String =
        tenants.map { it.id }.firstOrNull { it.substringAfterLast('-') == User.selectedTenant?.id.toString() } ?: ""

    fun hasLogs(): Boolean {
        return callHistoryRepository.hasLogs(selectedFilter)
    }

    /**
     * Unlike the other store calls, this passes neither the selected filter nor a tenant.
     */
    fun clearLogs() {
        callHistoryRepository.clearLogs()
    }

    /**
     * The !! cannot fail, because the map holds an entry for every filter.
     */
    fun currentLiveData(): LiveData<Resource<List<CallLog>>> = filterLiveData[selectedFilter]!!

    fun refresh() = callHistoryRepository.refreshHistory(selectedFilter, listOf(selectedTenantId()))

    fun currentFilter(): CallHistoryFilter = selectedFilter

    fun removeCalls(listToRemove: List<Long>) {
        callHistoryRepository.removeCalls(listToRemove, selectedFilter, listOf(selectedTenantId()))
    }

    fun selectFilter(value: CallHistoryFilter) {
        if (selectedFilter != value) {
            selectedFilter = value
            reload()
        }
    }

    fun reload() {
        callHistoryRepository.loadHistory(selectedFilter, listOf(selectedTenantId()))
    }

    /**
     * Ignores modelClass and always builds a CallHistoryViewModel, so it works only when that
     * class is requested.
     */
    class ViewModelFactory(private val repositoryI: CallHistoryStore) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CallHistoryViewModel(repositoryI) as T
        }
    }
}
