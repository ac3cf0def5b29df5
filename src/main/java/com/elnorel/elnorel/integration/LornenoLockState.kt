package com.elnorel.elnorel.integration

/**
 * Events emitted by Lorneno first-time sync to report lock state and lifecycle.
 */
enum class LornenoLockState {
    PROCESSING,
    START_PAIRING,
    STOP_PAIRING,
    /**
     * UNLOCKED is the only value that reports lock state rather than lifecycle progress.
     */
    UNLOCKED,
    ERROR
}
