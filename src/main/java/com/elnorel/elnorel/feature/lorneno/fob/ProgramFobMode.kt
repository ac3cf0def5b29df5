package com.elnorel.elnorel.feature.lorneno.fob

/**
 * Modes for programming a Lorneno fob
 */
enum class ProgramFobMode {
    /**
     * Declaration order sets the ordinal values; reordering changes ordinal and compareTo results.
     */
    NEW,
    EDIT,
    BLOCK
}
