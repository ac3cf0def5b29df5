package com.elnorel.elnorel.integration

/**
 * Events emitted by Lorneno fob encoding operations.
 */
enum class LornenoFobEncodingState {
    PROCESSING,
    /**
     * Pairing is reported as separate start and stop events, not as one state.
     */
    START_PAIRING,
    STOP_PAIRING,
    TAP_LOCK,
    SUCCESS,
    /** An error occurred during fob encoding. */
    ERROR
}
