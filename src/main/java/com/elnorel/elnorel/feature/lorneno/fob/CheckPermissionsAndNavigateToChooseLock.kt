/*
 * Opens the choose-lock sheet for the stored fob, and does nothing while no fob is stored.
 */
package com.elnorel.elnorel.feature.lorneno.fob

private suspend fun LornenoFobProgramViewModel.checkPermissionsAndNavigateToChooseLock() {
    val fob = store.value.fob ?: return
    mutableEvents.emit(LornenoFobNavigationEvent.ShowChooseLockSheet(fob))
}
