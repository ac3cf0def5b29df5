package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.LornenoLock

/**
 * Mirrors FobIntent case for case, but does not implement Action.
 */
sealed interface FobAction {

    /**
     * Updates the lock list available for programming.
     */
    data class SetAvailableLocks(
        val locks: List<LornenoLock>
    ) : FobAction

    /**
     * Updates the current fob that being programmed
     */
    data class SetFob(
        val fob: BmxFob?
    ) : FobAction

    /**
     * Sets the current lock that is being programmed.
     */
    data class SetSelectedLock(
        val lock: LornenoLock?
    ) : FobAction

    /**
     * Updates the list of locks to program using ids
     */
    data class SetLocksToProgram(
        val deviceIds: Set<String>
    ) : FobAction

    /**
     * Sets the program mode and its fob in one action; the fob may be null.
     */
    data class SetProgramMode(
        val mode: ProgramFobMode,
        val fob: BmxFob?
    ) : FobAction

    /**
     * Updates the tenant that owns the fob.
     */
    data class SetTenant(
        val tenant: BmxTenant
    ) : FobAction

    /**
     * Carries no data, so every use shares one instance.
     */
    data object ClearFobSelection : FobAction
}
