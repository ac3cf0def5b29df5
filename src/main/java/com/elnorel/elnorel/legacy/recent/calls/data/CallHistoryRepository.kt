/*
 * Keeps one LiveData of call-log results per CallHistoryFilter and fills it from a local cache and
 * a paged remote query. update posts LOADING with the previous data, then any cached logs, then
 * each fetched page as SUCCESS, and saves that page locally when it differs from the cache.
 * getMore appends the next page using the stored cursor. remove and deleteAllCallHistory delete
 * remotely and then locally on the io dispatcher, and remove then calls update. The single
 * nextPageCursor is shared by every filter, so getMore and hasMorePages depend on whichever update
 * or getMore ran last.
 */
package com.elnorel.elnorel.legacy.recent.calls.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.data.apollo_sources.CallHistoryDataSource
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.utils.Logger2
import dispatchers.CoroutineDispatchers
import java.io.IOException
import java.util.EnumMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.banana.jsonapi2.ArrayDocument

class CallHistoryRepository(
    private val remoteDS: CallEffect,
    private val localDS: IncomingCallEvent,
    private val callHistoryDataSource: CallHistoryDataSource, // apollo
    private val dispatcherProvider: CoroutineDispatchers,
) : CallHistoryStore {

    /**
     * Built on first access with an empty MutableLiveData for every filter value, so lookups by
     * any enum constant find an entry.
     */
    private val historyByFilter by lazy {
        val map = EnumMap<CallHistoryFilter, MutableLiveData<Resource<List<CallLog>>>>(
            CallHistoryFilter::class.java
        )
        CallHistoryFilter.values().forEach { callHistoryFilter ->
            map[callHistoryFilter] = MutableLiveData()
        }

        map
    }

    private fun getFilterHistoryMap() = historyByFilter

    /**
     * Holds the latest getMore launch so that a call made while it is still active is dropped.
     */
    private var getMoreJob: Job? = null
    /**
     * Cursor from the latest fetched page; null means there is no further page, and getMore then
     * loads nothing.
     */
    private var nextPageCursor: String? = null

    override fun deleteAllCallHistory() {
        GlobalScope.launch(dispatcherProvider.main()) {
            // Failures are only logged; if the remote delete throws, localDS.clearAll is not
            // reached.
            try {
                withContext(dispatcherProvider.io()) {
                    remoteDS.deleteAllCallLogs()
                    localDS.clearAll()
                }
            } catch (e: Exception) {
                Logger2.log("CallHistoryRep/deleteAll:", "failed: ${e.message}")
            }
        }
    }

    /*
     Takes call log ids as parameters, removes them from the remote and local store, then updates the history
    */

    override fun remove(
        listToRemove: List<Long>,
        selectedCallHistoryFilter: CallHistoryFilter,
        ids: List<String>
    ) {
        // An empty list returns before launching, so no refresh happens.
        if (listToRemove.isEmpty()) {
            return
        }
        GlobalScope.launch(dispatcherProvider.main()) {
            withContext(dispatcherProvider.io()) {
                val removedIds = hashSetOf<Long>()
                listToRemove.forEach {
                    // An IOException skips only that id; any other exception leaves the launch
                    // before update runs.
                    try {
                        remoteDS.deleteCallLog(it)
                        removedIds.add(it)
                    } catch (e: IOException) {
                        // ids that could not be removed remotely are skipped
                    }
                }

                // The whole local cache for the filter is cleared, not single ids, once at least
                // one remote delete succeeds; for example, with three ids and one success the
                // filter's cache is still cleared.
                if (removedIds.size > 0) {
                    localDS.clear(selectedCallHistoryFilter)
                }
            }
            // Runs after the io block even when no id was removed remotely.
            update(selectedCallHistoryFilter, ids)
        }
    }

    override fun update(callHistoryFilter: CallHistoryFilter, ids: List<String>) {
        val callHistoryResults = getFilterHistoryMap()[callHistoryFilter]
        val status = callHistoryResults?.value?.status
        // LOADING means an earlier update is still in flight, so this call returns without
        // fetching.
        if (status == Resource.Status.LOADING) {
            Logger2.log("CallHistoryRep/update:", "ignore request, already running")
            return
        }

        // Keeps the previous data so observers can still show it while loading.
        callHistoryResults?.postValue(
            Resource(
                Resource.Status.LOADING,
                callHistoryResults.value?.data,
                null
            )
        )

        GlobalScope.launch(dispatcherProvider.main()) {
            val cache = withContext(dispatcherProvider.io()) { localDS.getCallLogs(callHistoryFilter) }
            // A null or empty cache posts nothing here, so the status stays LOADING until the
            // remote result arrives.
            if (cache != null && cache.isNotEmpty()) {
                getFilterHistoryMap()[callHistoryFilter]?.postValue(Resource(Resource.Status.SUCCESS, cache.toList(), null))
            }

            try {
                // query for new call logs
                withContext(dispatcherProvider.io()) {
                    callHistoryDataSource.getCallHistory(ids, null).collect { response ->
                        val unitsService = response.data?.callLogs
                        val callLogPage = unitsService?.let {
                            CallHistoryMapper.toCallLogPage(it)
                        }
                        val results = callLogPage?.results ?: emptyList()
                        nextPageCursor = callLogPage?.nextPageCursor
                        // Each emitted response replaces the list rather than appending to it.
                        getFilterHistoryMap()[callHistoryFilter]?.postValue(Resource(Resource.Status.SUCCESS, results.toList(), null))
                        // List equality compares contents; a null cache always differs, so the
                        // first fetch is saved.
                        if (cache != results) {
                            // The save runs in its own launch and is not awaited.
                            GlobalScope.launch(dispatcherProvider.io()) {
                                val document: ArrayDocument<CallLog> = ArrayDocument<CallLog>().apply { addAll(results) }
                                localDS.saveCallLogs(document, callHistoryFilter = callHistoryFilter)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // ERROR keeps the last posted data so the list stays visible.
                getFilterHistoryMap()[callHistoryFilter]?.postValue(
                    Resource(Resource.Status.ERROR,
                        getFilterHistoryMap()[callHistoryFilter]?.value?.data,e.message))
            }
        }
    }

    override fun getMore(callHistoryFilter: CallHistoryFilter, ids: List<String>) {
        if (getMoreJob?.isActive == true) {
            return
        }
        getMoreJob =  GlobalScope.launch(dispatcherProvider.main()) {
            try {
                // With no cursor the launch finishes without fetching.
                nextPageCursor?.let { cursor ->
                    withContext(dispatcherProvider.io()) {
                        callHistoryDataSource.getCallHistory(
                            ids,
                            cursor
                        ).collect { response ->
                            val unitsService = response.data?.callLogs
                            val callLogPage = unitsService?.let {
                                CallHistoryMapper.toCallLogPage(it)
                            }
                            val results = callLogPage?.results ?: emptyList()

                            nextPageCursor = callLogPage?.nextPageCursor
                            val cache = getFilterHistoryMap()[callHistoryFilter]?.value?.data ?: emptyList()

                            // The shown list is the base for the new page; for example, 20 shown
                            // plus 20 fetched posts 40.
                            val plus = cache + results
                            getFilterHistoryMap()[callHistoryFilter]?.postValue(Resource(Resource.Status.SUCCESS, plus, null))
                        }
                    }
                }
            } catch (e: Throwable) {
                getFilterHistoryMap()[callHistoryFilter]?.postValue(
                    Resource(Resource.Status.ERROR,
                        getFilterHistoryMap()[callHistoryFilter]?.value?.data,e.message))
            }
        }
    }

    override fun hasMorePages(callHistoryFilter: CallHistoryFilter): Boolean {
        // The answer ignores the filter because the cursor is shared.
        return nextPageCursor != null
    }

    override fun observeHistory(callHistoryFilter: CallHistoryFilter): LiveData<Resource<List<CallLog>>> {
        // The lazy map holds an entry for every filter.
        return getFilterHistoryMap()[callHistoryFilter]!!
    }
}
