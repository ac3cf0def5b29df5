package com.elnorel.elnorel.integration

/**
 * Result state for Sollavia sync.
 */
sealed class SollaviaSyncResult {
    /**
     * Idle and Unknown are singletons. Each RegisteredNoKeys gets a fresh nanoTime nonce, so two
     * instances never compare equal.
     */
    object Idle : SollaviaSyncResult()

    /** Sync failed with the given message. */
    data class SpecificError(val message: String) : SollaviaSyncResult()

    object Unknown : SollaviaSyncResult()

    /**
     * A registered sync completed but returned zero keys.
     */
    data class RegisteredNoKeys(
        private val completionNonce: Long = System.nanoTime(),
    ) : SollaviaSyncResult()
}
