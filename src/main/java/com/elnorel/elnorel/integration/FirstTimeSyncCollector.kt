/*
 * Receives each Result of the first-time sync and latch-enable flow and logs its progress. It
 * records outcomes in reference cells it shares with the caller. A StartEnableLatch update may
 * call onStep with STOP_PAIRING and then sets latchRequested. A Done update sets syncComplete, and
 * a failure stores its throwable in firstError.
 */
package com.elnorel.elnorel.integration

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import logging3.AppLogger
import app.flow.ops.ProcessState
import ops.ProcessStateUpdate

/**
 * Inner collector for the first-time sync flow.
 */
internal class FirstTimeSyncCollector(
    private val latchRequested: kotlin.jvm.internal.Ref.BooleanRef,
    private val onStep: (LornenoLockState) -> Unit,
    private val syncComplete: kotlin.jvm.internal.Ref.BooleanRef,
    private val firstError: kotlin.jvm.internal.Ref.ObjectRef<Throwable?>,
) : FlowCollector<Any?> {
    /**
     * The cast needs each emitted value to be a Result; any other value throws ClassCastException
     * before anything is logged or recorded.
     */
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val result = value as Result<ProcessStateUpdate>
        // Handle state updates during the sync
        result.onSuccess { update ->
            when (update.state) {
                ProcessState.InProgress -> AppLogger.get().info("LornenoProvider", "First time sync + enable latch in progress...")
                ProcessState.DoneSync -> AppLogger.get().info("LornenoProvider", "First time sync + enable latch: sync phase done")
                ProcessState.StartEnableLatch -> {
                    AppLogger.get().info("LornenoProvider", "First time sync + enable latch: start enable latch")
                    // Guard: only emit STOP_PAIRING once, and only while the coroutine is active.
                    if (!latchRequested.element && coroutineContext.isActive) {
                        onStep(LornenoLockState.STOP_PAIRING)
                        // The flag is set only after onStep returns, so a repeated
                        // StartEnableLatch update skips the call; if onStep throws, the flag stays
                        // false.
                        latchRequested.element = true
                    }
                }
                ProcessState.Done -> {
                    AppLogger.get().info("LornenoProvider", "First time sync + enable latch done.")
                    // Only a Done update sets this flag, and this collector never clears it.
                    syncComplete.element = true
                }
            }
        }
        // Handle failure - store error
        result.onFailure { error ->
            firstError.element = error
            // This runs after firstError has been written, so the stored error and the log entry
            // hold the same throwable.
            AppLogger.get().error("LornenoProvider", "firstTimeSyncAndEnableLatchUseCase (onFailure)", error)
        }
    }
}
