package com.tallevo.util

import kotlinx.coroutines.awaitCancellation

/**
 * Suspends until the current coroutine is cancelled, then releases this
 * object.
 */
internal suspend inline fun Releasable.releaseOnCancellation(): Unit {
    // awaitCancellation only ends by throwing; rethrowing keeps the cancellation propagating.
    try {
        awaitCancellation()
    } catch (e: Throwable) {
        release()
        throw e
    }
}
