/*
 * Reports Bluetooth readiness as three checks: an adapter exists, the permission set is granted
 * through PermissionsManager, and the adapter is enabled. The system service is looked up again on
 * every call, so each answer reflects the current state. Permission requests are passed on with
 * the result callback.
 */
package app.support

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import logging3.AppLogger
import permissions.PermissionSets

/**
 * Bluetooth-specific permission management
 */
class BluetoothPermissionManager(
    private val permissionsManager: PermissionsManager,
    private val application: Application,
) {
    private val logTag = "BluetoothPermissionManager"

    fun isSupported(): Boolean {
        // The safe cast gives null instead of throwing, and a missing manager or adapter reads as
        // unsupported.
        val bluetoothManager = application.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return bluetoothManager?.adapter != null
    }

    fun isBluetoothEnabled(): Boolean {
        val bluetoothManager = application.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter: BluetoothAdapter? = bluetoothManager?.adapter
        return adapter != null && adapter.isEnabled
    }

    fun hasPermissions(): Boolean {
        return permissionsManager.hasPermissions((PermissionSets.INSTANCE.bluetoothPermissions as Set<String>))
    }

    fun isReady(): Boolean {
        // Short-circuits, so later checks are skipped once one fails.
        return isSupported() && hasPermissions() && isBluetoothEnabled()
    }

    /**
     * Gives the same result as isReady but evaluates all three checks so that it can log each one.
     */
    fun checkReadiness(): Boolean {
        val supported = isSupported()
        val hasPermissions = hasPermissions()
        val enabled = isBluetoothEnabled()
        val isReady = supported && hasPermissions && enabled

        AppLogger.uiLogFacade.logDebug(
            logTag,
            "Bluetooth readiness: supported=$supported, permissions=$hasPermissions, enabled=$enabled, ready=$isReady"
        )

        return isReady
    }

    fun requestPermissions(onResult: (Boolean) -> Unit) {
        val permissions = (PermissionSets.INSTANCE.bluetoothPermissions as Set<String>)
        permissionsManager.requestPermissions(permissions, false, onResult)
    }
}
