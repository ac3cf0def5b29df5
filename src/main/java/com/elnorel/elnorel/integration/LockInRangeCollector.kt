/*
 * Logs every lock in each scan result. It passes downstream only the first scanned lock whose id
 * equals lockId, and a scan without that id emits nothing.
 */
package com.elnorel.elnorel.integration

import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger
import app.flow.ops.CheckLockInRangeOutput

/**
 * Inner collector for the lockInRange flow.
 */
class LockInRangeCollector(
    private val emitter: FlowCollector<Any?>,
    private val lockId: String,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val result = value as CheckLockInRangeOutput
        result.listLockScanned.forEach { lock ->
            AppLogger.get().info(
                "LornenoProvider",
                "Lock found: id=${lock.id} isActivated=${lock.isActivated} isPaired=${lock.isPaired}"
            )
        }
        // If several scanned locks share the id, only the first in list order is emitted.
        result.listLockScanned
            .firstOrNull { it.id == lockId }
            ?.let { emitter.emit(it) }
    }
}
