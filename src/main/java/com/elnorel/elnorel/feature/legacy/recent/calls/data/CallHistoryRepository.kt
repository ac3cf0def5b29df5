/*
 * Keeps one LiveData of call lists for each CallHistoryFilter value and fills it from a local
 * cache and from a paged network query. setCalls posts cached calls first, then replaces them with
 * the first network page and stores that page's cursor. addCalls appends the next page using the
 * cursor, so it only has an effect after setCalls has stored one. updateCalls deletes calls
 * remotely, clears the filter's cache and reloads, while clearCalls empties every list. All work
 * runs in GlobalScope coroutines, and results reach observers through postValue.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.calls.history.CallHistoryCache
import app.calls.history.CallHistoryRemote
import app.calls.history.CallHistoryStore
import app.calls.history.CallMapper
import app.lorneno.data.CallHistoryDataSource
import app.logging2.DispatcherProvider
import logging.Logger2.info
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.domain.BmxCall
import java.io.IOException
import java.util.EnumMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CallHistoryRepository(
    private val remoteDS: CallHistoryRemote,
    private val localDS: CallHistoryCache,
    private val callHistoryDataSource: CallHistoryDataSource,
    private val dispatcherProvider: DispatcherProvider
) : CallHistoryStore {

    /**
     * Next-page cursor from the latest network result of whichever filter ran last. Null means no
     * page is known, which hasHistory reports as false and which makes addCalls do nothing.
     */
    private var cursor: String? = null
    /**
     * Job of the running page fetch, checked so that at most one addCalls request runs at a time.
     */
    private var getMoreJob: Job? = null

    /**
     * Created on first use with an entry for every filter, so a lookup by any filter finds a
     * LiveData.
     */
    private val liveDataMap by lazy {
        createLiveDataMap()
    }

    /**
     * The filter argument is not used; the answer comes from the single shared cursor.
     */
    override fun hasHistory(callHistoryFilter: CallHistoryFilter) = cursor != null

    override fun setCalls(callHistoryFilter: CallHistoryFilter, ids: List<*>) {
        //Prevent refreshing the values if the current state is Loading
        if (liveDataMap[callHistoryFilter]?.value?.status == Resource.Status.LOADING) {
            info("CallHistoryRep/update:", "ignore request, already running")
            return
        }
        // Indicate LOADING started
        liveDataMap[callHistoryFilter]?.postValue(
            Resource(
                Resource.Status.LOADING, liveDataMap[callHistoryFilter]?.value?.data, null
            )
        )

        // Fetch data on 'LaunchScope'
        GlobalScope.launch(dispatcherProvider.launchContext()) {
            // First, set cached data to the liveData
            val cachedValues = withContext(dispatcherProvider.ioDispatcher()) {
                localDS.load(callHistoryFilter)
            }
            // A null or empty cache posts nothing, so observers keep LOADING with the earlier data
            // until the network answers.
            cachedValues.takeIf { it?.isNotEmpty() == true }?.also {
                liveDataMap[callHistoryFilter]?.postValue(
                    Resource(
                        Resource.Status.SUCCESS, it.toList(), null
                    )
                )
            }
            // Any Throwable from the query or the mapping ends loading with ERROR, keeping the
            // last posted data and the error message.
            try {
                // Fetch latest data
                withContext(dispatcherProvider.ioDispatcher()) {
                    // Fetch data
                    callHistoryDataSource.getCallHistory(ids.map { it.toString() }, null, FetchPolicy.NetworkOnly).collect { callRootNode ->
                        val callHistory =
                            callRootNode.data?.nodes?.filterNotNull()?.let { CallMapper.mapCallHistory(it) }
                        // A response without data maps to an empty list, which still replaces the
                        // shown calls with SUCCESS.
                        val retrievedCallsNodes = callHistory?.results ?: emptyList()
                        // Update cursor
                        cursor = callHistory?.nextPageCursor

                        // Each emission of the flow replaces the whole list, so the last emission
                        // is what stays shown.
                        liveDataMap[callHistoryFilter]?.postValue(
                            Resource(
                                Resource.Status.SUCCESS, retrievedCallsNodes.toList(), null
                            )
                        )
                        // Save to data source only if it differs from cache
                        if (cachedValues != retrievedCallsNodes) {
                            // Uses list equality: a cache of [a, b] and a fetched [a, b] skip the
                            // save. The save runs in its own coroutine, so the collect does not
                            // wait for it.
                            GlobalScope.launch(dispatcherProvider.ioDispatcher()) {
                                localDS.save(
                                    retrievedCallsNodes.toMutableList(), callHistoryFilter
                                )
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                // Indicate loading end in case of Exception
                liveDataMap[callHistoryFilter]?.postValue(
                    Resource(
                        Resource.Status.ERROR, liveDataMap[callHistoryFilter]?.value?.data, t.message
                    )
                )
            }
        }
    }

    override fun addCalls(callHistoryFilter: CallHistoryFilter, ids: List<*>) {
        // Ignore the request while a previous one is still running
        if (getMoreJob?.isActive == true) return

        // Fetch data on 'LaunchScope'
        getMoreJob = GlobalScope.launch(dispatcherProvider.launchContext()) {
            try {
                // With no cursor the block is skipped and nothing is posted, not even an error.
                cursor?.also {
                    // Fetch the next page and append it to the current values
                    withContext(dispatcherProvider.ioDispatcher()) {
                        callHistoryDataSource.getCallHistory(ids.map { it.toString() }, it, FetchPolicy.NetworkOnly).collect { callRootNode ->
                            val callHistory =
                                callRootNode.data?.nodes?.filterNotNull()?.let { CallMapper.mapCallHistory(it) }
                            val retrievedCallsNodes = callHistory?.results ?: emptyList()

                            // Update cursor
                            cursor = callHistory?.nextPageCursor

                            val existingValues = liveDataMap[callHistoryFilter]?.value?.data
                                ?: emptyList()

                            // Appends without removing duplicates: for example, 20 shown calls
                            // plus a page of 20 give 40.
                            val newValues = existingValues + retrievedCallsNodes
                            liveDataMap[callHistoryFilter]?.postValue(
                                Resource(
                                    Resource.Status.SUCCESS, newValues, null
                                )
                            )
                        }
                    }
                }
            } catch (t: Throwable) {
                // Indicate loading end in case of Exception
                liveDataMap[callHistoryFilter]?.postValue(
                    Resource(
                        Resource.Status.ERROR, liveDataMap[callHistoryFilter]?.value?.data, t.message
                    )
                )
            }
        }
    }

    override fun observeCalls(callHistoryFilter: CallHistoryFilter): LiveData<Resource<List<BmxCall>>> {
        // The non-null assertion holds because createLiveDataMap adds every enum value.
        return liveDataMap[callHistoryFilter]!!
    }

    override fun updateCalls(
        listToRemove: List<*>,
        selectedCallHistoryFilter: CallHistoryFilter,
        ids: List<*>
    ) {
        // An empty list returns at once, without any reload.
        if (listToRemove.isEmpty()) {
            return
        }

        GlobalScope.launch(dispatcherProvider.launchContext()) {
            withContext(dispatcherProvider.ioDispatcher()) {
                val successfullyUnfavorited = HashSet<Long>()
                listToRemove.forEach {
                    try {
                        // Each element must be a Long. Only IOException is caught, so other
                        // failures stop the loop.
                        remoteDS.deleteCall(it as Long)
                        successfullyUnfavorited.add(it)
                    } catch (ignored: IOException) {
                    }
                }

                // The cache is cleared only if at least one delete succeeded, so the reload below
                // shows fresh network data in place of stale cached entries.
                if (successfullyUnfavorited.isNotEmpty()) {
                    localDS.clear(selectedCallHistoryFilter)
                }
            }
            // Runs after the IO block has finished. setCalls then launches its own fetch and skips
            // it if a load is already in progress.
            setCalls(selectedCallHistoryFilter, ids)
        }
    }

    override fun clearCalls() {
        GlobalScope.launch(dispatcherProvider.launchContext()) {
            try {
                withContext(dispatcherProvider.ioDispatcher()) {
                    // The remote delete comes first: if it throws, the local cache and the lists
                    // are left as they are and ERROR is posted.
                    remoteDS.deleteAll()
                    localDS.clear()
                    // The calls that each filter shows are gone too, so a page that opens later does not show them.
                    liveDataMap.values.forEach { it.postValue(Resource(Resource.Status.SUCCESS, emptyList(), null)) }
                }
            } catch (t: Throwable) {
                // Indicate the failure in case of Exception
                liveDataMap.values.forEach { it.postValue(Resource(Resource.Status.ERROR, it.value?.data, t.message)) }
            }
        }
    }

    /**
     * An EnumMap keyed by the filter class, with one MutableLiveData added for each filter value.
     */
    private fun createLiveDataMap() =
        EnumMap<CallHistoryFilter, MutableLiveData<Resource<List<BmxCall>>>>(
            CallHistoryFilter::class.java
        ).also { map ->
            CallHistoryFilter.values().forEach {
                map[it] = MutableLiveData()
            }
        }
}
