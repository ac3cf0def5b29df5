/*
 * Consumes Result<PairLockOutput> updates from the pairing flow and logs progress and failures. On
 * a Done update it asks the provider whether lockId is now paired and stores the answer in the
 * shared pairedResult cell. A failure leaves that cell unchanged.
 */
package com.elnorel.elnorel.integration

import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger
import ops.PairLockOutput
import pelvovio.SyncState

/**
 * Inner collector for the pair lock flow.
 */
internal class PairLockCollector(
    private val pairedResult: kotlin.jvm.internal.Ref.BooleanRef,
    private val provider: LornenoProvider,
    private val lockId: String,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val result = value as Result<PairLockOutput>
        // Handle state updates during pairing
        result.onSuccess { update ->
            when (update.state) {
                SyncState.InProgress -> AppLogger.get().info("LornenoProvider", "Lock pairing in progress...")
                SyncState.Done -> {
                    AppLogger.get().info("LornenoProvider", "Lock pairing done.")
                    // Only the second component of the returned pair is used, and a later Done
                    // update overwrites an earlier value.
                    val (_, isPaired) = provider.checkIsLockPaired(lockId = lockId)
                    pairedResult.element = isPaired
                }
            }
        }
        // Log failure
        result.onFailure { error ->
            AppLogger.get().error("LornenoProvider", "firstTimeSyncUseCase (onFailure)", error)
        }
    }
}
