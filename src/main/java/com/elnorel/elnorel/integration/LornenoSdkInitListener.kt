/*
 * Bridges the SDK's initialization callback to a coroutine by completing the given deferred with
 * the readiness flag.
 */
package com.elnorel.elnorel.integration

import kotlinx.coroutines.CompletableDeferred
import logging3.AppLogger
import partner.ApiInitListener

/**
 * Lorneno SDK initialization listener that bridges callback to coroutine.
 */
class LornenoSdkInitListener internal constructor(
    private val continuation: CompletableDeferred<Boolean>,
) : ApiInitListener {
    override fun onSdkReady(isReady: Boolean) {
        if (isReady) {
            AppLogger.get().info("LornenoProvider", "Lorneno SDK is ready")
        } else {
            AppLogger.get().error("LornenoProvider", "Error initializing Lorneno SDK")
        }
        // complete has no effect once the deferred is done, so only the first callback's value is
        // kept.
        continuation.complete(isReady)
    }
}
