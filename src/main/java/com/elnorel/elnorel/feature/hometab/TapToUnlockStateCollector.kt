/*
 * Maps tap-to-unlock events onto the fragment's adapter row state, or opens the not-ready sheet. A
 * ProcessState event selects the row state from its SollaviaSyncResult. A
 * ShowTapToUnlockNotReadySheet event is handed to the fragment. The adapter is reached through
 * getAdapterOf() with !!, so these events need the adapter to exist before they arrive, or the
 * call throws.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.integration.SollaviaSyncResult
import kotlinx.coroutines.flow.FlowCollector
import logging3.AppLogger

internal class TapToUnlockStateCollector(
    private val fragment: HomeTabFragment,
) : FlowCollector<TapToUnlockEvent> {
    override suspend fun emit(value: TapToUnlockEvent) {
        handleTapToUnlockEffect(value)
    }

    private suspend fun handleTapToUnlockEffect(event: TapToUnlockEvent) {
        when (event) {
            is TapToUnlockEvent.ProcessState -> {
                when (val result = event.state) {
                    // Logged at error level. The adapter is not touched here.
                    SollaviaSyncResult.Uninitialized -> // Uninitialized: keep current row state
                        AppLogger.g().e(
                            TAG,
                            "tapToUnlockUiEffect: Uninitialized received, keeping current row state",
                        )

                    SollaviaSyncResult.Idle ->
                        fragment.getAdapterOf()!!.setTapToUnlockState(SollaviaTapToUnlockRowState.Ready)

                    is SollaviaSyncResult.RegisteredNoKeys -> // Registered with no keys: setup still in progress
                        fragment.getAdapterOf()!!.setTapToUnlockState(SollaviaTapToUnlockRowState.SetupInProgress)

                    is SollaviaSyncResult.SpecificError ->
                        fragment.getAdapterOf()!!.setTapToUnlockState(
                            if (fragment.getSollaviaProviderOf().isTapToUnlockEnabled()) {
                                // An error still shows Ready when the provider reports
                                // tap-to-unlock as enabled, and NeedEnable otherwise.
                                SollaviaTapToUnlockRowState.Ready
                            } else {
                                SollaviaTapToUnlockRowState.NeedEnable
                            },
                        )
                }
            }

            TapToUnlockEvent.ShowTapToUnlockNotReadySheet -> fragment.showTapToUnlockStatic()
        }
    }

    private companion object {
        /**
         * Uses the fragment's name, so these log lines appear under the same tag as
         * HomeTabFragment.
         */
        private const val TAG = "HomeTabFragment"
    }
}
