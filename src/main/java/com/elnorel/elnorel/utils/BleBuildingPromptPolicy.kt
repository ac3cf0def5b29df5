package com.elnorel.elnorel.utils

import android.content.Context
import android.content.Intent
import app.support.PermissionsManager
import app.support.TenantHolder
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.onboarding.ble.BleOnboardingActivity
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import permissions.PermissionSets

/**
 * The onboarding step for Bluetooth: when the current tenant's building opens its doors over
 * Bluetooth and the app lacks the Bluetooth permissions, it shows the Bluetooth onboarding screen,
 * unless the user answered it with "Not now" (kept as the permissions screen keeps its own).
 */
class BleBuildingPromptPolicy(private val permissionsManager: PermissionsManager) {
    /** True when it started the onboarding screen, which ends the onboarding chain for this start. */
    fun showBleOnboardingIfNeeded(context: Context): Boolean {
        val building = TenantHolder.getCurrentTenant()?.building ?: return false
        if (!building.hasCapability(BmxBuildingCapability.BleAccessEnabled)) return false
        val permissions = PermissionSets.INSTANCE.bluetoothPermissions.map { it.toString() }.toSet()
        if (permissionsManager.hasPermissions(permissions)) return false
        if (context.getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE).getBoolean(KEY_NOT_NOW_BLE_PRESSED, false)) return false
        context.startActivity(Intent(context, BleOnboardingActivity::class.java))
        return true
    }

    companion object {
        /** Set when the user answers the Bluetooth onboarding screen with "Not now". */
        const val KEY_NOT_NOW_BLE_PRESSED = "isNotNowBlePressed"
    }
}
