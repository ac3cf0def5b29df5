package com.tallevo.batteryInfo

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.decorators.models.BatteryInfoResponse
import com.tallevo.data.RemoteDataRepo
import com.tallevo.network.AuResult
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class BatteryInfoStateManager(
    private val lockId: String,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) : AutoCloseable {

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so the subscription watcher
     * keeps running.
     */
    private val coroutineScope = CoroutineScope(dispatcher + SupervisorJob())
    private val remoteDataRepo = August.remoteRepo

    /**
     * Mutex for posting battery voltage, so posts run one at a time.
     * */
    private val updateMutex = Mutex()

    /**
     * Channel to invalidate cached battery info response and force refresh.
     * */
    private val invalidateTrigger = Channel<Unit>(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * State flow of the latest battery info response for consumers.
     * */
    private val batteryInfoResponseFlow = MutableStateFlow<BatteryInfoResponse?>(null)

    init {
        batteryInfoResponseFlow.subscriptionCount
            .map { count -> count > 0 }
            // We switch whether we rely on "invalidateTrigger" or not based on
            // whether there are consumers subscribed to our flow or not.
            .distinctUntilChanged()
            .dropWhile { hasSubs -> !hasSubs }
            .withIndex()
            .flatMapLatest { (index, hasSubs) ->
                if (!hasSubs) {
                    // With no subscribers, the channel is not read, so invalidations wait in its
                    // single buffer slot.
                    emptyFlow()
                } else {
                    val delay = if (index == 0) {
                        // first subscribers, we must retrieve the battery info response.
                        0.seconds
                    } else {
                        // subscribers came back, throttle the refetch
                        RESUBSCRIPTION_DELAY
                    }

                    // With a zero delay, debounce passes each item at once. With 2 seconds, a
                    // burst of invalidations within that window causes one fetch.
                    invalidateTrigger.receiveAsFlow()
                        .onStart { emit(Unit) } // Trigger initial fetch after the delay (if any)
                        .debounce(delay)
                }
            }
            .onEach { fetchBatteryInfo() }
            .launchIn(coroutineScope)
    }

    private suspend fun fetchBatteryInfo() {
        try {
            val result = remoteDataRepo.getLockBatteryInfo(lockId)

            // A failed fetch keeps the last good value instead of clearing it.
            if (result is AuResult.Success) {
                batteryInfoResponseFlow.value = result.value
            }

            if (result is AuResult.Failure) {
                Log.e(
                    TAG,
                    "Can't get battery info: ${result.error.message} @ $lockId"
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error fetching battery info: ${e.message} @ $lockId")
        }
    }

    /**
     * Closing the channel ends the inner flow. Later invalidate calls are dropped without error.
     */
    override fun close() {
        invalidateTrigger.close()
        coroutineScope.cancel()
    }

    fun invalidateBatteryInfoResponse() {
        invalidateTrigger.trySend(Unit)
    }

    /**
     * Returns a flow of the latest battery info response, auto refreshes on subscribe/resubscribe.
     * */
    fun observeBatteryInfoResponse(): Flow<BatteryInfoResponse?> {
        // New collectors get the current value at once, which is null until the first successful
        // fetch.
        return batteryInfoResponseFlow
    }

    suspend fun updateBatteryVoltage(voltage: Int) {
        // Posts run one at a time, in the order callers acquire the mutex.
        updateMutex.withLock {
            try {
                val result = remoteDataRepo.postBatteryInfo(lockId, voltage)
                if (result is AuResult.Failure) {
                    Log.e(
                        TAG,
                        "Can't post battery voltage: ${result.error.message} " +
                            "@ $lockId"
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e(
                    TAG,
                    "Unexpected error posting battery voltage: ${e.message} " +
                        "@ $lockId"
                )
            }
        }
    }

    companion object {
        private const val TAG = "BatteryStateManager"

        /**
         * Delay before fetching again when subscribers return.
         * */
        private val RESUBSCRIPTION_DELAY = 2.seconds
    }
}
