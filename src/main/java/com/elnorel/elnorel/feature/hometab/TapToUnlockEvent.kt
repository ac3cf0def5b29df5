/*
 * Tap-to-unlock events: a sync result to process, or a signal to show the not-ready sheet.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.integration.SollaviaSyncResult

internal sealed class TapToUnlockEvent {
    data class ProcessState(val state: SollaviaSyncResult) : TapToUnlockEvent()

    data object ShowTapToUnlockNotReadySheet : TapToUnlockEvent()
}
