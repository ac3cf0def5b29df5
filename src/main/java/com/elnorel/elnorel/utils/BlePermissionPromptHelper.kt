package com.elnorel.elnorel.utils

import android.app.Activity
import android.content.Context
import app.support.PermissionsManager
import app.support.TenantHolder
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.ConfigurableBottomSheet
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import permissions.PermissionSets

/**
 * The home tab's prompt for the Bluetooth permissions that its building's doors need: whether a
 * swipe should show it, the user's outright refusal (after which it is not shown again), and the
 * sheet itself.
 */
class BlePermissionPromptHelper(private val permissionsManager: PermissionsManager) {

    /** The building opens over Bluetooth, the permissions are missing and the user never refused them. */
    fun shouldShowSwipePrompt(context: Context): Boolean {
        val building = TenantHolder.getCurrentTenant()?.building ?: return false
        if (!building.hasCapability(BmxBuildingCapability.BleAccessEnabled)) return false
        val permissions = PermissionSets.INSTANCE.bluetoothPermissions.map { it.toString() }.toSet()
        if (permissionsManager.hasPermissions(permissions)) return false
        return !SharedPreferencesUtil.getDefaultPreferences(context).getBoolean(KEY_EXPLICIT_DENY, false)
    }

    fun recordExplicitDeny(activity: Activity) {
        SharedPreferencesUtil.getDefaultPreferences(activity).edit().putBoolean(KEY_EXPLICIT_DENY, true).apply()
    }

    companion object {
        private const val KEY_EXPLICIT_DENY = "ble_permission_prompt_explicit_deny"

        /** Its primary button reports `action = primary_button` under this request key. */
        const val REQUEST_KEY = "BuildingBlePermissionPromptRequest"

        fun createPromptSheet() = ConfigurableBottomSheet.createWithResources(
            titleRes = R.string.ble_fallback_bluetooth_required_title,
            bodyRes = R.string.ble_fallback_bluetooth_required_unlock_message,
            primaryButtonTitleRes = R.string.ok,
            requestKey = REQUEST_KEY,
        )
    }
}
