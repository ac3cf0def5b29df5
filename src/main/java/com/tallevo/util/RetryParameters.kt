/*
 * Holds shared retry constants: a 60,000 timeout, a 5,000 ms delay and at most five attempts.
 */
package com.tallevo.util

object RetryParameters {
    const val RETRY_TIMEOUT: Long = 60 * 1000

    const val RETRY_DELAY_MS: Long = 5 * 1000

    const val MAX_RETRY_ATTEMPTS = 5
}
