/*
 * Asks the user for Bluetooth permissions through a Compose screen with two choices. "Allow"
 * passes the Bluetooth permission set to PermissionsManager. A grant finishes the activity at
 * once. A denial shows a bottom sheet, and the sheet's result finishes the activity once it is
 * dismissed. "Not now" stores a flag in private shared preferences and then finishes.
 */
package com.elnorel.elnorel.feature.onboarding.ble

import android.content.Context
import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import permissions.PermissionSets
import app.support.PermissionsManager
import theme.AppTheme
import analytics.events.enableEdgeToEdge
import blepermission.BluetoothPermissionsScreen
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.ConfigurableBottomSheet
import com.elnorel.elnorel.feature.onboarding.ChainActivity
import com.elnorel.elnorel.utils.BleBuildingPromptPolicy
import org.koin.android.ext.android.inject

internal class BleOnboardingActivity : ChainActivity() {
    private val bleService by inject<PermissionsManager>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Listen for the denied bottom sheet result to finish when dismissed
        supportFragmentManager.setFragmentResultListener(
            PERMISSION_DENIED_SHEET_REQUEST_KEY,
            this
        ) { _, _ ->
            finish()
        }

        val composeView = ComposeView(this).apply {
            // The composition is disposed when the activity's lifecycle is destroyed, not merely
            // when the view is detached.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppTheme {
                    BluetoothPermissionsScreen(
                        onClickAllowPermissions = ::requestPermissions,
                        onClickNotNow = ::notNow
                    )
                }
            }
        }
        setContentView(composeView)
    }

    /** The user declines: remembered, so that the tabs do not start this screen again. */
    private fun notNow() {
        // The flag is stored in the preferences file named by ElnoRelApplication.logTag. Any
        // reader must use that same file name and the policy key to see it. apply writes it
        // asynchronously.
        getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE).edit()
            .putBoolean(BleBuildingPromptPolicy.KEY_NOT_NOW_BLE_PRESSED, true).apply()
        finish()
    }

    private fun requestPermissions() {
        // The callback gets a single Boolean for the whole set, so a partial grant is treated the
        // same as a denial.
        bleService.requestPermissions(PermissionSets.INSTANCE.bluetoothPermissions as Set<String>, false) { isGranted ->
            if (isGranted) {
                finish()
            } else {
                // The sheet's requestKey matches the listener registered in onCreate, which is how
                // dismissing the sheet finishes this activity.
                ConfigurableBottomSheet.createWithResources(
                    titleRes = R.string.ble_onboarding_permissions_denied_title,
                    bodyRes = R.string.ble_onboarding_permissions_denied_message,
                    primaryButtonTitleRes = R.string.ok,
                    requestKey = PERMISSION_DENIED_SHEET_REQUEST_KEY
                ).show(supportFragmentManager, "ConfigurableBottomSheet")
            }
        }
    }

    companion object {
        /**
         * The bottom sheet and the result listener must both use this one key. If they differed,
         * the activity would stay open after the sheet is dismissed.
         */
        private const val PERMISSION_DENIED_SHEET_REQUEST_KEY = "BleOnboardingPermissionDeniedSheet"
    }
}
