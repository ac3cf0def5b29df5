package com.elnorel.elnorel.integration

/**
 * Thrown when a Sollavia sync completes without returning any keys.
 */
class SollaviaRegisteredSyncNoKeysException(
    private val keyCount: Int,
) : Exception(
    "Sollavia sync completed with no keys (keyCount=" + keyCount + ")",
)
