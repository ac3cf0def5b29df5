/*
 * Exposes call history per filter to the UI, backed by a CallHistoryStore and scoped to the tenant
 * read from TenantHolder at construction. The current filter decides which LiveData
 * getCallsLiveData returns. It is also passed, with the tenant id, to each store call. Changing it
 * through setFilter triggers reload. The per-filter LiveData map is built lazily on first use.
 */
package callhistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel

import app.calls.history.CallHistoryStore
import app.support.TenantHolder
import com.elnorel.elnorel.model.domain.BmxCall as CallHistory
import com.elnorel.elnorel.model.domain.BmxTenant

import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryFilter

import java.util.EnumMap

class CallHistoryViewModel : ViewModel {
    private val repository: CallHistoryStore
    /**
     * Built on first access and holds one LiveData for every CallHistoryFilter value at once, so
     * switching filters reuses existing streams instead of creating new ones.
     */
    private val liveDataMap: EnumMap<CallHistoryFilter, LiveData<Resource<List<CallHistory>>>> by lazy { buildLiveDataMap() }
    /**
     * Keeps its initial value when TenantHolder has no current tenant at construction, and it is
     * not updated afterwards.
     */
    private var tenantId: String = ""

    private var filter: CallHistoryFilter = CallHistoryFilter.RECEIVED
    var selectedItems: List<BmxTenant> = emptyList()

    constructor(callHistoryRepository: CallHistoryStore) : super() {
        repository = callHistoryRepository
        TenantHolder.getCurrentTenant()?.let {
            tenantId = it.id
        }
    }

    private fun buildLiveDataMap(): EnumMap<CallHistoryFilter, LiveData<Resource<List<CallHistory>>>> {
        var map = EnumMap<CallHistoryFilter, LiveData<Resource<List<CallHistory>>>>(CallHistoryFilter::class.java)
        for (item in CallHistoryFilter.values()) {
            // One holder per filter, created outside switchMap so every emission of that filter's
            // store stream lands in the same LiveData instance.
            val data = MutableLiveData<Resource<List<CallHistory>>>()
            @Suppress("UNCHECKED_CAST")
            map[item] = (repository.observeCalls(item) as LiveData<Resource<List<CallHistory>>>).switchMap { state ->
                forwardResource(data, state)
            }
        }
        return map
    }

    private fun forwardResource(
            data: MutableLiveData<Resource<List<CallHistory>>>,
            state: Resource<List<CallHistory>>,
    ): MutableLiveData<Resource<List<CallHistory>>> {
        // postValue hands the value to the main thread later rather than setting it synchronously,
        // so observers receive it after switchMap has attached the returned LiveData.
        data.postValue(state)
        return data
    }

    fun hasMore(): Boolean {
        return repository.hasHistory(filter)
    }

    fun refresh() {
        repository.clearCalls()
    }

    /**
     * The map has an entry for every filter, so the lookup always finds one. Callers must fetch
     * again after setFilter, since the returned LiveData belongs to the filter that was current
     * when it was called.
     */
    fun getCallsLiveData(): LiveData<Resource<List<CallHistory>>> = liveDataMap[filter]!!

    fun saveFilter(){
        repository.addCalls(filter, listOf(tenantId))
    }
    fun getFilter(): CallHistoryFilter {
        return filter
    }

    fun deleteItems(listToRemove: List<Long>) {
        repository.updateCalls(listToRemove, filter, listOf(tenantId))
    }

    fun setFilter(value: CallHistoryFilter){
        // Only an actual change reloads: calling setFilter(RECEIVED) while RECEIVED is already set
        // makes no store call.
        if (filter != value) {
            filter = value
            reload()
        }
    }

    fun reload() {
        repository.setCalls(filter, listOf(tenantId))
    }
}
