/*
 * Decides when to show a location-permission screen for the selected unit and, on that screen,
 * asks for location access before starting BeaconService. maybeShowBluetoothScreen compares the
 * building's bluetooth flag with the value stored under a per-unit key, saves the new value, and
 * opens the activity only when it turns from false to true while the unit's show flag is still
 * true. Opening the screen clears that show flag. The Next button's paths (already granted, dialog
 * answered, return from settings) all end in startBeaconAndFinish.
 */
package com.elnorel.elnorel.bluetooth

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.preferences.ContactLessEntryActivity
import com.elnorel.elnorel.sip.SipManager
import com.elnorel.elnorel.ui.base.BaseActivity
import com.elnorel.elnorel.utils.Prefs
import kotlinx.android.synthetic.main.activity_info.*

/**
 * This screen is shown when the selected unit's building has bluetooth changed from disabled to enabled.
 *
 * It asks the user for the location permissions.
 */
class InfoActivity : BaseActivity() {

    /**
     * No transition animation when leaving this screen.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.getInstance().setCurrentScreen(this, "Bluetooth permissions screen", null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_LOCATION -> {
                // Runs whatever grantResults holds, so a denial still closes the screen.
                startBeaconAndFinish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        bt_not_now?.setOnClickListener {
            finish()
        }

        // Cleared on every creation, before any button is tapped, so even Not now stops
        // maybeShowBluetoothScreen from reopening the screen for this unit.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(showBluetoothScreenKey, false)
                .apply()

        btNext?.setOnClickListener { v ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!(v?.context?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        v?.context?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // Both flags false means the permissions were never asked or were denied for
                    // good, and the system dialog is shown. If either flag is true, the app
                    // details settings page opens instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_LOCATION)
                    } else {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", applicationContext?.packageName, null))
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        // onActivityResult matches this code and calls startBeaconAndFinish
                        // whatever resultCode comes back.
                        startActivityForResult(intent, PERMISSION_REQUEST_LOCATION_SETTINGS)
                    }
                } else {
                    startBeaconAndFinish()
                }
            } else {
                startBeaconAndFinish()
            }
        }

        // For a unit labelled 12 the title gets " (" plus the unit string, a space, "12)"
        // appended. With no label nothing is added.
        val unitInfo = if (User.getSelectedUnit()?.label != null) {
            " (" + getString(R.string.unit) + " ${User.getSelectedUnit()?.label})"
        } else ""
        tvTitleMain?.text = getString(R.string.activity_info_building_update) + unitInfo
    }

    /**
     * Start [BeaconService] and finish activity if contact-less entry is enabled.
     */
    private fun startBeaconAndFinish() {
        // With contact-less entry disabled, the screen only finishes.
        if (ContactLessEntryActivity.isEnabled()) {
            Logger.log("BaseActivity", "startService")
            Prefs.putBoolean("KEY_SP_LOCATION_SERVICES", true)
            BeaconService.start()
            startService(Intent(this, BeaconService::class.java))
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PERMISSION_REQUEST_LOCATION_SETTINGS -> {
                startBeaconAndFinish()
            }
            else -> {
                // Other request codes go to the base activity.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        /**
         * Separate codes keep the settings round trip apart from the permission dialog's result.
         */
        private const val PERMISSION_REQUEST_LOCATION_SETTINGS = 584
        const val PERMISSION_REQUEST_LOCATION = 487
        /**
         * Evaluated on each access, so the key carries the id of the unit selected at that
         * moment; with no selected unit the suffix is "null".
         */
        val showBluetoothScreenKey: String get() = "pref_show_bluetooth_screen" + User.getSelectedUnit()?.id
        /**
         * Holds the building's bluetooth flag last seen for the selected unit. It uses the same
         * per-unit suffix as showBluetoothScreenKey.
         */
        val previousBluetoothSettingsKey: String get() = "pref_previous_bluetooth_settings_ble" + User.getSelectedUnit()?.id

        /**
         * When bluetooth is enabled after having it disabled, this method starts [InfoActivity].
         * @param [context] Context used to start the activity.
         * @return boolean value indicating the [InfoActivity] startup state.
         */
        fun maybeShowBluetoothScreen(context: Context): Boolean {
            // Either early return leaves the stored state untouched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
            if (SipManager.isEnabled()) return false

            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing unit or building counts as disabled.
            val bluetoothEnabled = User.getSelectedUnit()?.building?.isBluetoothEnabled ?: false
            if (preferences.contains(previousBluetoothSettingsKey)) {
                val previousBluetoothEnable = preferences.getBoolean(previousBluetoothSettingsKey, false)
                // Stored false and now true, with the show flag never written (default true): save
                // true, start the screen, return true. Stored true and now false: save false,
                // return false.
                if (previousBluetoothEnable != bluetoothEnabled) {
                    preferences.edit().putBoolean(previousBluetoothSettingsKey, bluetoothEnabled).apply()
                    if (!previousBluetoothEnable && bluetoothEnabled &&
                            preferences.getBoolean(showBluetoothScreenKey, true)) {
                        context.startActivity(Intent(context, InfoActivity::class.java).apply {
                            // Pairs with the zero transition in onPause, so the screen opens and
                            // closes without animation.
                            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        })
                        return true
                    }
                }
            } else {
                // The first call for a unit only records a baseline, so a unit first seen with
                // bluetooth on never triggers the screen.
                preferences.edit().putBoolean(previousBluetoothSettingsKey, bluetoothEnabled).apply()
            }
            return false
        }
    }
}
