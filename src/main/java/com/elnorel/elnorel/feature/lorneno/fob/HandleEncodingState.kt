/*
 * Turns pairing progress reports from the fob encoder into store updates and one-off effects, and
 * on success finishes the work in a way that depends on the program mode.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.integration.LornenoFobEncodingState

private suspend fun LornenoFobProgramViewModel.handleEncodingState(state: LornenoFobEncodingState) {
    // An error is reported even when no programming job is running, while every other state is
    // ignored in that case.
    if (state == LornenoFobEncodingState.ERROR) {
        store.dispatch(FobAction2.UpdateEncodingState(null))
        mutableEffects.emit(FobEffect.ShowError)
        return
    }
    // The job counts as stopped both when it is null and when it has finished or been cancelled.
    if (programJob?.isActive != true) return
    when (state) {
        LornenoFobEncodingState.START_PAIRING,
        LornenoFobEncodingState.TAP_LOCK ->
            store.dispatch(FobAction2.UpdateEncodingState(state))

        // Both of these states are shown to the user as a single processing state.
        LornenoFobEncodingState.PROCESSING,
        LornenoFobEncodingState.STOP_PAIRING ->
            store.dispatch(FobAction2.UpdateEncodingState(LornenoFobEncodingState.PROCESSING))

        LornenoFobEncodingState.ERROR -> {
            store.dispatch(FobAction2.UpdateEncodingState(null))
            mutableEffects.emit(FobEffect.ShowError)
        }

        LornenoFobEncodingState.SUCCESS -> {
            // EDIT shows success at once, BLOCK blocks the tag on the server, and any other mode
            // syncs the fob to the server.
            when (store.value.mode) {
                ProgramFobMode.EDIT -> {
                    store.dispatch(FobAction2.UpdateEncodingState(null))
                    mutableEffects.emit(FobEffect.ShowSuccess)
                }

                ProgramFobMode.BLOCK -> {
                    val fob = store.value.fob
                    val tenant = store.value.tenant
                    // Without both a fob and a tenant, the block request cannot be built, so this
                    // is reported as an error.
                    if (fob == null || tenant == null) {
                        store.dispatch(FobAction2.UpdateEncodingState(null))
                        mutableEffects.emit(FobEffect.ShowError)
                        return
                    }

                    store.dispatch(
                        FobAction2.UpdateEncodingState(LornenoFobEncodingState.PROCESSING)
                    )

                    val result = installerRepository.blockVendorRfidTag(fob.fobId, tenant.id)

                    // The encoding state is cleared before the outcome is reported, whether the
                    // call succeeded or failed.
                    store.dispatch(FobAction2.UpdateEncodingState(null))

                    if (result.isSuccess) {
                        mutableEffects.emit(FobEffect.ShowBlockSuccess)
                    } else {
                        mutableEffects.emit(FobEffect.ShowError)
                    }
                }

                else -> triggerSyncFobToServer()
            }
        }
    }
}
