/*
 * Turns each scan result into a list of (id, isPaired) pairs, logs that list and forwards it
 * downstream.
 */
package com.elnorel.elnorel.integration

import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger
import app.flow.ops.CheckLockInRangeOutput

/**
 * Inner collector for the locksInRange flow.
 */
class LocksInRangeCollector(
    private val emitter: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val result = value as CheckLockInRangeOutput
        val locks = result.listLockScanned.map { Pair(it.id, it.isPaired) }
        AppLogger.get().info("LornenoProvider", "Locks found: $locks")
        // An empty scan still emits an empty list.
        emitter.emit(locks)
    }
}
