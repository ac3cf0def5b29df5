/*
 * Navigation requests to show the choose-lock sheet for a fob, open lock selection, or dismiss.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxFob

sealed interface LornenoFobNavigationEvent {
    data class ShowChooseLockSheet(val fob: BmxFob) : LornenoFobNavigationEvent
    data object NavigateToSelectLocks : LornenoFobNavigationEvent
    data object Dismiss : LornenoFobNavigationEvent
}
