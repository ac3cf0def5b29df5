package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.LornenoLock

/**
 * Result of a lock selection
 */
sealed interface LockSelection {
    /**
     * Lock was selected
     */
    data class LockSelected(val lock: LornenoLock) : LockSelection

    /**
     * Selection was cleared
     */
    object Clear : LockSelection
}
