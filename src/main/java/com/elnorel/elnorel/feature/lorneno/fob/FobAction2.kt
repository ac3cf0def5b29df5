/*
 * Declares the closed set of actions, each an Action, that carry fob-programming inputs: the fob
 * and tenant, the selected lock and mode, target device ids, the identifier, Bluetooth and loading
 * flags, and encoding state.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import app.callback.Action
import com.elnorel.elnorel.integration.LornenoFobEncodingState
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.LornenoAccessCode
import com.elnorel.elnorel.model.domain.LornenoLock

sealed interface FobAction2 : Action {
    data class Initialize(
        val fob: BmxFob,
        val tenant: BmxTenant?,
        val selectedLock: LornenoLock?,
        val mode: ProgramFobMode,
    ) : FobAction2

    data class SetSelectedLock(
        val selectedLock: LornenoLock?,
        val accessCode: LornenoAccessCode?,
    ) : FobAction2

    /**
     * deviceIds is a Set, so a device id given twice is kept only once.
     */
    data class SetLocksToProgram(
        val deviceIds: Set<String>,
        val accessCode: LornenoAccessCode?,
    ) : FobAction2

    data class UpdateFobIdentifier(
        val identifier: String,
        val accessCode: LornenoAccessCode?,
    ) : FobAction2

    data class SetBluetoothReady(val isReady: Boolean) : FobAction2

    data class SetProgramDataLoading(val loading: Boolean) : FobAction2

    /**
     * Both state here and accessCode in the other actions may be null.
     */
    data class UpdateEncodingState(
        val state: LornenoFobEncodingState?,
    ) : FobAction2

    data class RefreshProgramButton(
        val accessCode: LornenoAccessCode?,
    ) : FobAction2
}
