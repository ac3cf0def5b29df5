package com.elnorel.elnorel.feature.lorneno.fob

import app.callback.Action
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.LornenoLock

/**
 * Implements Action; each case matches a FobAction of the same name and payload.
 */
sealed interface FobIntent : Action {

    /**
     * Updates the lock list available for programming.
     */
    data class SetAvailableLocks(
        val locks: List<LornenoLock>
    ) : FobIntent

    /**
     * Updates the current fob that being programmed
     */
    data class SetFob(
        val fob: BmxFob?
    ) : FobIntent

    /**
     * Sets the current lock that is being programmed.
     */
    data class SetSelectedLock(
        val lock: LornenoLock?
    ) : FobIntent

    /**
     * Updates the list of locks to program using ids
     */
    data class SetLocksToProgram(
        val deviceIds: Set<String>
    ) : FobIntent

    /**
     * Pairs the mode with its fob in one intent; the fob may be null.
     */
    data class SetProgramMode(
        val mode: ProgramFobMode,
        val fob: BmxFob?
    ) : FobIntent

    /**
     * Updates the tenant that owns the fob.
     */
    data class SetTenant(
        val tenant: BmxTenant
    ) : FobIntent

    /**
     * A single shared instance with no payload.
     */
    data object ClearFobSelection : FobIntent
}
