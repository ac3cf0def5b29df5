/*
 * Runs a screen that opens a lock over Bluetooth and shows its progress. tryOpenLock checks, in
 * order, the app permissions, the location service and Bluetooth. It either asks for what is
 * missing or calls the view model's openLock. Each status the view model publishes reaches
 * updateStatus through a LiveData observer, and updateStatus redraws the image, texts and main
 * button. Main button clicks act on the current status: they retry, open system settings or enable
 * Bluetooth. Both result launchers call tryOpenLock again when the user returns, so the checks
 * repeat until the lock can be opened.
 */
package com.elnorel.elnorel.legacy.integration.salto.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.legacy.integration.salto.model.LockStatus
import com.elnorel.elnorel.utils.AnalyticsTracker
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.PermissionChecker
import logging3.AppLogger
import viewmodel.LockViewModel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ElsaNixKeyActivity : BaseActivity(null), View.OnClickListener  {

    /**
     * Last status drawn by updateStatus; it is null until the first status arrives, so the first
     * status is always drawn.
     */
    private var currentStatus: LockStatus? = null

    /**
     * Used only by the polling loop for Bluetooth below API 29, and cancelled in onDestroy.
     */
    private val mainScope = MainScope()

    /**
     * Scoped to this activity by viewModels(), so the status LiveData outlives configuration
     * changes.
     */
    private val viewModel : LockViewModel by viewModels()

    /**
     * Both launchers are registered as field initialisers, which happens before the activity
     * starts, as the Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult)
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onActivityResult)

    /**
     * The grant map is ignored, because tryOpenLock checks every permission again itself.
     */
    private fun onPermissionsResult(permissions: Map<String, Boolean>) {
        tryOpenLock()
    }

    /**
     * Check if all permissions are granted
     */
    private fun hasRequiredPermissions(): Boolean {
        val checker = PermissionChecker()
        return checker.allGranted(this, checker.permissions())
    }

    /**
     * The result code is ignored as well; returning from any settings screen or Bluetooth prompt
     * restarts the checks.
     */
    private fun onActivityResult(result: ActivityResult) {
        tryOpenLock()
    }

    /**
     * Check if is required to enable some service
     * or list of permissions is needed
     */
    private fun tryOpenLock() {
        // Permissions come first, so a missing permission hides a disabled location service or
        // Bluetooth until it is granted.
        if (!hasRequiredPermissions()) {
            requestPermissions()
        } else if (!viewModel.isLocationEnabled(applicationContext)) {
            // Setting the value notifies the observer registered in onCreate, which passes the
            // status on to updateStatus.
            viewModel.status().value = LockStatus.LOCATION_NEEDED
        } else if (!viewModel.isBluetoothEnabled(this)) {
            // Sin permisos >= API 31 pinta BLUETOOTH_NEEDED (pulsando en el botón se pide permiso)
            viewModel.status().value = LockStatus.BLUETOOTH_NEEDED
        } else {
            // Reached only when permissions, location and Bluetooth all pass.
            viewModel.openLock(applicationContext)
        }
    }

    /**
     * Show the settings status if location or bluetooth permissions were denied,
     * otherwise request all permissions
     */
    private fun requestPermissions() {
        val checker = PermissionChecker()
        val permissions = checker.permissions()
        // Only the two location permissions in the checker's list are kept.
        val locationPermissions = permissions.filter { it == ACCESS_FINE_LOCATION || it == ACCESS_COARSE_LOCATION }.toSet()
        // The prefix matches every permission in the list whose name starts with BLUETOOTH, for
        // example both BLUETOOTH and BLUETOOTH_CONNECT.
        val bluetoothPermissions = permissions.filter { it.startsWith("android.permission.BLUETOOTH") }.toSet()
        // Location is checked before Bluetooth, so when both are permanently denied the location
        // status is shown. If neither is, every permission is requested, and the result comes back
        // through onPermissionsResult.
        when {
            // Location
            checker.isPermanentlyDenied(this, locationPermissions) -> {
                viewModel.status().value = LockStatus.LOCATION_PERMISSIONS
            }
            checker.isPermanentlyDenied(this, bluetoothPermissions) -> {
                viewModel.status().value = LockStatus.BLUETOOTH_PERMISSIONS
            }
            else -> {
                permissionLauncher.launch(permissions)
            }
        }
    }

    /**
     * New status from the view model
     */
    private fun onStatusChanged(status: LockStatus) {
        updateStatus(status)
    }

    /**
     * The isFinishing check keeps a second tap from calling finish again.
     */
    private fun onCloseClick(view: View) {
        if (!isFinishing) finish()
    }

    /**
     * Updated UI to new status
     */
    private fun updateStatus(status: LockStatus) {
        // Repeated statuses are skipped, so the views are not set again and the GRANTED analytics
        // event is logged once per change into GRANTED. Statuses handled by the else branch still
        // update currentStatus.
        if (currentStatus == status) return
        currentStatus = status
        when (status) {
            LockStatus.UNLOCKING -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_lock)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_waiting)
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_waiting)
                findViewById<Button>(R.id.mainButton)?.visibility = View.GONE
            }
            LockStatus.GRANTED -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_granted)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_granted)
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_granted)
                findViewById<Button>(R.id.mainButton)?.visibility = View.GONE
                ElnoRelApplication.getAnalytics().logEvent("elsanix_process_key_success", null)
            }
            LockStatus.DENIED -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_denied)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_denied)
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_denied)
                // When canRetry is true the button stays hidden. Otherwise a try-again button is
                // shown and the retry state is reset in the view model.
                if (viewModel.canRetry()) {
                    findViewById<Button>(R.id.mainButton)?.visibility = View.GONE
                } else {
                    findViewById<Button>(R.id.mainButton)?.setText(R.string.fragment_salto_ks_key_button_try_again)
                    findViewById<Button>(R.id.mainButton)?.visibility = View.VISIBLE
                    viewModel.resetRetry()
                }
            }
            LockStatus.TIMEOUT -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_timeout)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_timeout)
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_timeout)
                // Tapping this button while the status is TIMEOUT runs tryOpenLock again, as
                // onClick shows.
                findViewById<Button>(R.id.mainButton)?.setText(R.string.fragment_salto_ks_key_button_try_again)
                findViewById<Button>(R.id.mainButton)?.visibility = View.VISIBLE
            }
            LockStatus.BLUETOOTH_NEEDED -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_bluetooth)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_bluetooth)
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_bluetooth)
                // The button reuses the Bluetooth title string as its label.
                findViewById<Button>(R.id.mainButton)?.setText(R.string.activity_elsanix_key_title_bluetooth)
                findViewById<Button>(R.id.mainButton)?.visibility = View.VISIBLE
            }
            LockStatus.BLUETOOTH_PERMISSIONS -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_bluetooth)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_bluetooth)
                // Only the description differs from BLUETOOTH_NEEDED; the click for this status
                // opens the app's settings page instead.
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_bluetooth_permission)
                findViewById<Button>(R.id.mainButton)?.setText(R.string.activity_elsanix_key_title_bluetooth)
                findViewById<Button>(R.id.mainButton)?.visibility = View.VISIBLE
            }
            LockStatus.LOCATION_NEEDED -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_location)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_location_enable)
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_location_enable)
                // The settings label matches onClick, which opens the location source settings for
                // this status.
                findViewById<Button>(R.id.mainButton)?.setText(R.string.fragment_salto_ks_key_button_settings)
                findViewById<Button>(R.id.mainButton)?.visibility = View.VISIBLE
            }
            LockStatus.LOCATION_PERMISSIONS -> {
                findViewById<ImageView>(R.id.mainImage)?.setImageResource(R.drawable.elsanix_location)
                findViewById<TextView>(R.id.titleTV)?.setText(R.string.activity_elsanix_key_title_location_enable)
                // Same image and title as LOCATION_NEEDED; the click for this status opens the app
                // details page instead.
                findViewById<TextView>(R.id.descriptionTV)?.setText(R.string.activity_elsanix_key_subtitle_location_permission)
                findViewById<Button>(R.id.mainButton)?.setText(R.string.fragment_salto_ks_key_button_settings)
                findViewById<Button>(R.id.mainButton)?.visibility = View.VISIBLE
            }
            else -> {
                // Nothing
            }
        }
    }

    /**
     * Check current screen status and make an action,
     * such as try again or connect with bluetooth
     */
    override fun onClick(buttonView: View?) {
        // The close button has its own listener, so only the main button is handled here.
        if (buttonView?.id != R.id.mainButton) return
        // The action follows the view model's current value, not currentStatus, so a click always
        // matches the latest published status.
        when (viewModel.status().value) {
            LockStatus.DENIED,
            LockStatus.TIMEOUT -> {
                tryOpenLock()
            }
            LockStatus.BLUETOOTH_NEEDED -> {
                handleBluetoothNeededStatus()
            }
            LockStatus.BLUETOOTH_PERMISSIONS,
            LockStatus.LOCATION_PERMISSIONS -> {
                // Abrir ajustes app.
                val settingsIntent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", applicationContext?.packageName, null)
                ).addCategory(Intent.CATEGORY_DEFAULT)
                // When the user comes back from the app details page, onActivityResult runs
                // tryOpenLock, which picks up any permissions granted there.
                settingsLauncher.launch(settingsIntent)
            }
            LockStatus.LOCATION_NEEDED -> {
                val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            settingsLauncher.launch(settingsIntent)
            }
            else -> {
                // Nothing
            }
        }
    }

    private fun handleBluetoothNeededStatus() {
        // From API 29 the system is asked to enable Bluetooth. Below that, the view model's
        // startUnlock is called and the code polls until Bluetooth turns on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Ask the system to enable Bluetooth; request permissions if not allowed
            try {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // If launching needs a Bluetooth permission that has not been granted, the
                // SecurityException sends the flow into requestPermissions.
                settingsLauncher.launch(enableBtIntent)
            } catch (e: SecurityException) {
                AppLogger.uiLogger.debug("BaseActivity", "Bluetooth permissions not granted")
                requestPermissions()
            }
        } else {
            mainScope.launch {
                // Enciende Bluetooth para versiones < API 29
                viewModel.status().value = LockStatus.UNLOCKING
                viewModel.startUnlock(applicationContext)
                // Wait up to 19 * 200 ms for Bluetooth to be enabled
                var attempt = 1
                // The attempt counter is tested before it grows, so the values 1 to 19 pass and 20
                // stops the loop. That gives at most 19 waits of 200 ms, 3800 ms in total.
                while (attempt++ < 20) {
                    delay(200L)
                    if (viewModel.isBluetoothEnabled(applicationContext)) {
                        break
                    }
                }
                // Runs whether or not Bluetooth came on; if it is still off, tryOpenLock publishes
                // BLUETOOTH_NEEDED again.
                tryOpenLock()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or those lookups return null
        // and the safe calls skip them.
        setContentView(R.layout.activity_salto_ks_key)
        findViewById<Button>(R.id.mainButton)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.closeBt)?.setOnClickListener(this::onCloseClick)
        // On tablets the close icon is tinted white.
        if (KeyboardUtils.isTablet(this)) findViewById<ImageView>(R.id.closeBt)?.setColorFilter(Color.WHITE)
        // The observer is registered before the first check. Statuses set during that check reach
        // updateStatus once the activity is started, because LiveData holds back delivery until
        // its observer is active.
        viewModel.status().observe (this, this::onStatusChanged)
        tryOpenLock()
        ElnoRelApplication.getAnalytics().logEvent("elsanix_process_key_start", null)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("elsanix_mobile_key")
    }

    override fun onDestroy() {
        // Cancelling the scope stops a polling loop that is still running, so it cannot call
        // tryOpenLock on a destroyed activity.
        mainScope.cancel()
        super.onDestroy()
    }
}
