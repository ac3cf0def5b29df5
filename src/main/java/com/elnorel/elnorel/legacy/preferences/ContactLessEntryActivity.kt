/*
 * Shows a single switch for location-based contactless entry and keeps it in step with the stored
 * "KEY_SP_LOCATION_SERVICES" flag and the current location permission. A change to the switch goes
 * to setBleEnabled, which logs an analytics event and stores true only when permission is already
 * held; otherwise it opens the system prompt or the app settings screen. The answers come back
 * through onRequestPermissionsResult and onActivityResult, which either store true or uncheck the
 * switch, and unchecking calls setBleEnabled(false) through the same listener. Views are looked up
 * through the views cache, and the companion's permission check reads the application instance, so
 * it works without this activity.
 */
package com.elnorel.elnorel.legacy.preferences

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.SharedPrefUtils

class ContactLessEntryActivity : BaseActivity() {

    /**
     * Cache from view id to the view that findCachedView found.
     */
    private val views = mutableMapOf<Int, View?>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contactless_preference_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
        // The switch starts checked only when the stored flag is true and permission is still
        // held, so a permission revoked elsewhere shows as off without changing the stored flag.
        val bleSwitch = findCachedView(ResourceIds.ViewIds.CONTACTLESS_SWITCH) as Switch?
        bleSwitch?.isChecked =
            SharedPrefUtils.getBoolean("KEY_SP_LOCATION_SERVICES", false) && Companion.checkBlePermission()
        val bleText = findCachedView(ResourceIds.ViewIds.CONTACTLESS_LABEL) as TextView?
        // Tapping the label toggles the switch
        bleText?.setOnClickListener(View.OnClickListener {
            (findCachedView(ResourceIds.ViewIds.CONTACTLESS_SWITCH) as Switch?)?.isChecked =
                (findCachedView(ResourceIds.ViewIds.CONTACTLESS_SWITCH) as Switch?)?.isChecked == false

        })
        // The listener is attached after the initial isChecked is set, so restoring the state does
        // not run setBleEnabled or log an analytics event.
        bleSwitch?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> setBleEnabled(isChecked) }
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen name to Firebase Analytics on each resume.
        ElnoRelApplication.getFirebaseAnalytics()!!.setCurrentScreen(this, "Contactless Entry screen", null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The close icon in the action bar ends the screen with RESULT_OK; other items go
                // to the base class.
                setResult(RESULT_OK)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When enabling without permission, the flag is stored as false first, so it becomes true only
     * after onRequestPermissionsResult sees the permission held.
     */
    private fun setBleEnabled(isEnabled: Boolean) {
        Logger2.log(TAG, "changeBleState $isEnabled")
        val bundle = Bundle()
        bundle.putString("value", isEnabled.toString())
        ElnoRelApplication.getFirebaseAnalytics()!!.logEvent("account_location_changed", bundle)
        if (isEnabled) {
            if (!Companion.checkBlePermission()) {
                SharedPrefUtils.putBoolean("KEY_SP_LOCATION_SERVICES", false)
                // If a rationale is due for either permission, the app settings screen opens
                // instead of the system prompt, and its return unchecks the switch in
                // onActivityResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    val intent =
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", applicationContext?.packageName, null))
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    startActivityForResult(intent, REQUEST_LOCATION_PERMISSION)
                    Logger2.log(TAG, "changeBleState request permission rationale")
                } else {
                    // requestPermissions needs API 23. On older versions nothing is requested and
                    // the stored flag stays false.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ), REQUEST_LOCATION_PERMISSION
                    )
                    Logger2.log(TAG, "changeBleState request permission")
                }
            } else {
                // Permission is already held, so the flag is stored at once with no prompt.
                SharedPrefUtils.putBoolean("KEY_SP_LOCATION_SERVICES", true)
                Logger2.log(TAG, "changeBleState startService")
            }
        } else {
            // Turning the switch off clears the flag whatever the permission state. This is also
            // the path taken after uncheckSwitch.
            SharedPrefUtils.putBoolean("KEY_SP_LOCATION_SERVICES", false)
            Logger2.log(TAG, "changeBleState stopService")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger2.log(TAG, "onRequestPermissionsResult")
        // Permission is read again through checkBlePermission, not from grantResults, so either
        // coarse or fine being granted counts. An empty grantResults, which Android delivers for
        // an interrupted request, falls through to uncheckSwitch.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // A granted result stores the flag and keeps the switch on. A refusal with no rationale
            // to show means the system no longer asks, so the app settings open. Otherwise the
            // switch is unchecked and the listener then calls setBleEnabled(false).
            if (Companion.checkBlePermission()) {
                SharedPrefUtils.putBoolean("KEY_SP_LOCATION_SERVICES", true)
            } else if (grantResults.isNotEmpty()
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", applicationContext?.packageName, null))
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(intent, REQUEST_LOCATION_PERMISSION)
            } else {
                uncheckSwitch()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any return from the settings screen unchecks the switch, whatever the result code, so
        // the stored flag becomes false. If permission was granted there, the user must turn the
        // switch on again, and checkBlePermission then passes.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            Logger2.log(TAG, "onActivityResult")
            uncheckSwitch()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun uncheckSwitch() {
        (findCachedView(ResourceIds.ViewIds.CONTACTLESS_SWITCH) as Switch?)?.isChecked = false
    }

    fun findCachedView(@IdRes id: Int): View? {
        // A found view is reused on later calls. getOrPut treats a stored null as absent, so a
        // missing id is searched again on every call.
        return views.getOrPut(id) { findViewById<View?>(id)?.also { views += id to it } }
    }

    companion object {

        private const val TAG = "ContactLessEntryActivity"

        /**
         * One request code serves both the permission prompt and the settings screen, so both
         * result callbacks filter on it.
         */
        private const val REQUEST_LOCATION_PERMISSION = 101

        /**
         * Exposes checkBlePermission to Java callers as a static getter.
         */
        @JvmStatic
        val isBlePermissionGranted: Boolean
            get() = checkBlePermission()

        /**
         * Returns true only on API 23 or later with an application instance present and at least
         * one of coarse or fine location granted. Below API 23 it returns false.
         */
        fun checkBlePermission(): Boolean {
            val context = ElnoRelApplication.getInstance()
            var hasPermission = context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            if (hasPermission) {
                hasPermission = ((ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
                        ||
                        (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED))

            }

            Logger2.log(TAG, "checkBlePermission $hasPermission")

            return hasPermission
        }

    }
}
