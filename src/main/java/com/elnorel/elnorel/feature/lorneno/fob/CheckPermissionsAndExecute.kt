/*
 * Runs a Bluetooth action once Bluetooth state is refreshed and permissions are held; otherwise it
 * asks to enable Bluetooth or reports a permission error.
 */
package com.elnorel.elnorel.feature.lorneno.fob

internal suspend fun LornenoFobProgramViewModel.checkPermissionsAndExecute(
    refresh: Boolean,
    then: () -> Unit
) {
    refreshBluetoothState()
    when {
        refresh && bluetoothPermissionManager.hasPermissions() -> {
            then()
            setPendingAction(null)
        }

        // Unlike the other two branches, this one leaves the pending action set.
        refresh -> mutableEffects.tryEmit(FobEffect.RequestEnableBluetooth)
        else ->
            mutableEffects.emit(FobEffect.ShowPermissionError).also {
                setPendingAction(null)
            }
    }
}
