/*
 * A settings screen whose switch starts and stops BeaconService, gated on location permission. On
 * open the switch shows the stored flag "KEY_SP_LOCATION_SERVICES" only if permission is also
 * held. Each toggle goes through changeBleState, which either starts the service or asks for
 * permission, either directly or through the app settings page. Both answers come back under
 * REQUEST_PERMISSION_LOCATION, and refreshBleSwitch then starts the service if permission now
 * exists and syncs the switch. Every branch that starts or stops the service also rewrites the
 * stored flag, so it tracks the service.
 */
package com.elnorel.elnorel.preferences

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.bluetooth.BeaconService
import com.elnorel.elnorel.utils.AppPreferences
import kotlinx.android.synthetic.main.contactless_preference_activity.*

class ContactLessEntryActivity : BaseActivity() {

    private fun changeBleState(enable: Boolean) {
        Logger.log(TAG, "changeBleState $enable")
        val params = Bundle()
        params.putString("value", enable.toString())
        // The analytics event records each toggle, including ones that end in a permission request
        // rather than a running service.
        ElnoRelApplication.getAnalytics().logEvent("account_location_changed", params)

        if (enable) {
            if (checkBlePermission()) {
                BeaconService.prepareStart()
                startService(Intent(this, BeaconService::class.java))
                AppPreferences.Prefs.putBoolean("KEY_SP_LOCATION_SERVICES", true)
                Logger.log(TAG, "changeBleState startService")

            } else {
                // The flag stays false until a later refreshBleSwitch finds the permission granted
                // and sets it true.
                AppPreferences.Prefs.putBoolean("KEY_SP_LOCATION_SERVICES", false)
                // No rationale to show: ask directly, otherwise send the user to the app settings
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // requestPermissions on Activity exists only from API 23, so below that no
                    // request is made here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION),
                                REQUEST_PERMISSION_LOCATION)

                        Logger.log(TAG, "changeBleState request permission")
                    }
                } else {
                    // Started for a result so that returning from the settings page reaches
                    // onActivityResult with the same request code and resyncs the switch.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", applicationContext?.packageName, null))
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    startActivityForResult(intent, REQUEST_PERMISSION_LOCATION)
                    Logger.log(TAG, "changeBleState request permission rationale")
                }
            }
        } else {
            stopService(Intent(this, BeaconService::class.java))
            AppPreferences.Prefs.putBoolean("KEY_SP_LOCATION_SERVICES", false)

            Logger.log(TAG, "changeBleState stopService")
        }
    }

    // Runs after either permission path returns. If permission is still missing, setting the
    // switch to false fires the checked-change listener when the switch was on, so
    // changeBleState(false) stops the service and clears the flag.
    private fun refreshBleSwitch() {
        if (checkBlePermission()) {
            Logger.log(TAG, "startService")
            AppPreferences.Prefs.putBoolean("KEY_SP_LOCATION_SERVICES", true)

            BeaconService.prepareStart()
            startService(Intent(this, BeaconService::class.java))
        }
        // CompoundButton notifies its listener only when the checked state actually changes, so a
        // switch already on with permission granted does not re-enter changeBleState.
        switcher_bt?.isChecked = checkBlePermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            Logger.log(TAG, "onActivityResult")
            refreshBleSwitch()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contactless_preference_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)

        // Set before the listener is attached, so opening the screen never starts or stops the
        // service by itself.
        switcher_bt?.isChecked = (AppPreferences.Prefs.getBoolean("KEY_SP_LOCATION_SERVICES", false) && checkBlePermission())
        // Tapping the title flips the switch, which goes through the same listener as a direct
        // toggle.
        tv_bt_title?.setOnClickListener { _ -> switcher_bt?.isChecked = (switcher_bt?.isChecked == false) }
        switcher_bt?.setOnCheckedChangeListener { _, isChecked ->
            changeBleState(isChecked)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up button always reports RESULT_OK to the caller, whatever the switch state.
            setResult(android.app.Activity.RESULT_OK)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger.log(TAG, "onRequestPermissionsResult")
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // A refusal with no rationale to show means the system no longer asks: open the app settings
            if (grantResults.isNotEmpty() && !checkBlePermission()
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", applicationContext?.packageName, null))
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(intent, REQUEST_PERMISSION_LOCATION)
            } else {
                // Reached when permission was granted, when a rationale can still be shown, or
                // when grantResults is empty because the request was interrupted. In each case the
                // switch is resynced from the real permission state.
                refreshBleSwitch()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Contactless Entry screen", null)
    }

    companion object {
        private const val TAG = "ContactLessEntryActivity"
        /**
         * The permission dialog and the settings page share this code, so both results feed
         * refreshBleSwitch.
         */
        private const val REQUEST_PERMISSION_LOCATION = 101

        @JvmStatic
        fun checkBlePermission(): Boolean {
            var hasPermission = false
            if (ElnoRelApplication.getAppContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermission = (ContextCompat.checkSelfPermission(ElnoRelApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(ElnoRelApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            }
            Logger.log(TAG, "checkBlePermission $hasPermission")
            return hasPermission
        }
    }
}
