/*
 * Runs an onboarding screen that asks for notification, microphone and camera permissions and
 * closes once nothing more needs asking. Each resume rebuilds the set of missing permissions.
 * updatePermissionsUI then picks the pending permission and the Compose screen to show, and that
 * screen's buttons lead to requestNextPermission, requestCameraAndMicPermissions or handleNotNow.
 * System answers come back to onRequestPermissionsResult under code 111 for notifications and 112
 * for camera and microphone, and denials are saved to shared preferences so later checks stop
 * offering them. The companion holds the intent and preference keys and shouldLaunch, which
 * decides from those preferences whether to start this activity.
 */
package com.elnorel.elnorel.feature.onboarding.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.Composable
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.databinding.ActivityPermissionsBinding
import app.onboarding.permissions.CameraAndMicPermissionsScreen
import app.onboarding.permissions.NotificationPermissionScreen
import theme.AppTheme
import analytics.events.enableEdgeToEdge
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.onboarding.ChainActivity
import com.elnorel.elnorel.utils.PermissionChecker
import logging3.AppLogger
import java.util.ArrayList
import java.util.LinkedHashSet

class PermissionActivity : ChainActivity() {

    /**
     * Set in onCreate and cleared in onDestroy, so getBinding throws IllegalStateException if it
     * is called outside that window.
     */
    private var binding: ActivityPermissionsBinding? = null
    /**
     * True when the launching intent carries EXTRA_STARTED_FROM_CALL; openTabActivity then starts
     * the tab screen in a fresh task.
     */
    private var startedFromCall: Boolean = false
    private var returnedFromSettings = false
    /**
     * The permission that the current screen or request is about, or null when none is left;
     * handleNotNow returns early while it is null.
     */
    private var pendingPermission: String? = null
    /**
     * Read from the intent only when startedFromCall is true; stays -1 when the extra is absent.
     */
    private var notificationId: Int = -1
    /**
     * Filled by checkMissingPermissions in allPermissions order. Result handlers and handleNotNow
     * remove entries so the should* checks stop offering them until the next resume rebuilds the
     * set.
     */
    private val missingPermissions: MutableSet<String> = LinkedHashSet<String>()

    private fun getBinding(): ActivityPermissionsBinding {
        return checkNotNull(this.binding)
    }

    /**
     * Stores the Not Now flag and time that shouldLaunch reads, so the activity is not launched
     * again. Declining the camera screen leaves for the tab activity, while declining
     * notifications clears the pending permission and redraws, which moves on to the camera screen
     * or finishes.
     */
    private fun handleNotNow() {
        val perm = this.pendingPermission ?: return
        AppLogger.getCoreLogger().write("PermissionActivity", "Not Now selected: $perm")
        this.missingPermissions.remove(perm)
        val editor = getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE).edit()
        editor.putBoolean(KEY_NOT_NOW_PERMISSION_PRESSED, true).apply()
        editor.putLong(KEY_NOT_NOW_TIME_PRESSED, System.currentTimeMillis()).apply()
        // This matches when only RECORD_AUDIO was missing too, because updatePermissionsUI stores
        // CAMERA for either case.
        if (this.pendingPermission == "android.permission.CAMERA") {
            openTabActivity()
        } else {
            this.pendingPermission = null
            updatePermissionsUI(isNotification = false)
        }
    }

    /**
     * Requests only those of RECORD_AUDIO and CAMERA not yet granted (0 is PERMISSION_GRANTED),
     * together under code 112. When both are already granted nothing is requested and no result
     * callback follows.
     */
    private fun requestCameraAndMicPermissions() {
        val toRequest = ArrayList<String>()
        for (p in cameraAndMicPermissions) {
            val result = ContextCompat.checkSelfPermission(this, p)
            if (result != 0) {
                toRequest.add(p)
            }
        }
        if (!toRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, toRequest.toTypedArray(), 112)
        }
    }

    /**
     * Picks the next permission in the order notifications, camera, microphone. On API 33 and up
     * notifications are requested at runtime; below that POST_NOTIFICATIONS is not a runtime
     * permission, so the dialog pointing to app settings is shown instead. With nothing left the
     * activity finishes.
     */
    private fun requestNextPermission() {
        if (shouldRequestNotifications()) {
            this.pendingPermission = "android.permission.POST_NOTIFICATIONS"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.POST_NOTIFICATIONS"), 111)
            } else {
                showRationaleDialog("android.permission.POST_NOTIFICATIONS")
            }
        } else if (shouldRequestCamera()) {
            this.pendingPermission = "android.permission.CAMERA"
            requestCameraAndMicPermissions()
        } else if (shouldRequestRecordAudio()) {
            this.pendingPermission = "android.permission.RECORD_AUDIO"
            requestCameraAndMicPermissions()
        } else {
            this.pendingPermission = null
            finish()
        }
    }

    /**
     * Each should* check needs the permission still in missingPermissions and its show flag, which
     * defaults to true and is turned false by saveDenialPreference.
     */
    private fun shouldRequestCamera(): Boolean {
        val prefs = getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE)
        return this.missingPermissions.contains("android.permission.CAMERA") && prefs.getBoolean(KEY_SHOW_CAMERA, true)
    }

    /**
     * Also true when the permission is granted but notifications are switched off in system
     * settings. For example, permission granted, notifications disabled and show flag unset gives
     * true.
     */
    private fun shouldRequestNotifications(): Boolean {
        val notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        val prefs = getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE)
        return (this.missingPermissions.contains("android.permission.POST_NOTIFICATIONS") && prefs.getBoolean(KEY_SHOW_NOTIFICATIONS, true)) || (!notificationsEnabled && prefs.getBoolean(KEY_SHOW_NOTIFICATIONS, true))
    }

    private fun shouldRequestRecordAudio(): Boolean {
        val prefs = getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE)
        return this.missingPermissions.contains("android.permission.RECORD_AUDIO") && prefs.getBoolean(KEY_SHOW_RECORD_AUDIO, true)
    }

    /**
     * The positive button opens this app's system details page through a package: URI, and Cancel
     * redraws the screen for the same kind of permission. The dialog cannot be dismissed, so one
     * of the two buttons must be pressed.
     */
    private fun showRationaleDialog(permission: String) {
        val isNotification = permission == "android.permission.POST_NOTIFICATIONS"
        val message = if (isNotification) getString(R.string.activity_request_sms_permission) else getString(R.string.activity_request_camera_and_microphone_permissions)
        AlertDialog.Builder(this).setTitle("Permission Required").setMessage(message).setPositiveButton("Go to Settings") { _, _ ->
            returnedFromSettings = true
            startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null)))
        }.setNegativeButton("Cancel") { _, _ ->
            updatePermissionsUI(isNotification)
        }.setCancelable(false).show()
    }

    /**
     * Finishes so this screen does not stay on the back stack. When started from a call, NEW_TASK
     * with CLEAR_TASK makes TabActivity the root of a new task.
     */
    private fun openTabActivity() {
        val intent = Intent(this, TabActivity::class.java)
        intent.putExtra(KEY_NOT_NOW_TIME_PRESSED, true)
        if (this.startedFromCall) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    /**
     * The notification screen is chosen only when the caller asks for it and notifications are
     * still wanted. Otherwise the camera screen is shown if microphone or camera is still wanted,
     * with CAMERA stored as pending in both cases. If nothing is wanted it finishes and sets no
     * content. Example: isNotification false and only RECORD_AUDIO missing with its flag unset
     * gives pending CAMERA and the camera screen.
     */
    private fun updatePermissionsUI(isNotification: Boolean) {
        if (isNotification && shouldRequestNotifications()) {
            this.pendingPermission = "android.permission.POST_NOTIFICATIONS"
        } else if (shouldRequestRecordAudio() || shouldRequestCamera()) {
            this.pendingPermission = "android.permission.CAMERA"
        } else {
            this.pendingPermission = null
            finish()
        }
        if (isNotification && shouldRequestNotifications()) {
            getBinding().composeView.setContent {
                notificationPermissionContent()
            }
        }
        else if (this.pendingPermission == "android.permission.CAMERA") {
            getBinding().composeView.setContent {
                cameraPermissionContent()
            }
        }
    }

    @Composable
    private fun notificationPermissionContent() {
        AppTheme {
            notificationPermissionButtons()
        }
    }

    @Composable
    private fun notificationPermissionButtons() {
        NotificationPermissionScreen(
            onClickAllowPermissions = ::onNotificationAllowClicked,
            onClickNotNow = ::onNotificationNotNowClicked
        )
    }

    /**
     * Goes through requestNextPermission, which asks for notifications first while they are still
     * wanted.
     */
    private fun onNotificationAllowClicked() {
        requestNextPermission()
    }

    private fun onNotificationNotNowClicked() {
        handleNotNow()
    }

    @Composable
    private fun cameraPermissionContent() {
        AppTheme {
            cameraPermissionButtons()
        }
    }

    @Composable
    private fun cameraPermissionButtons() {
        CameraAndMicPermissionsScreen(
            onClickAllowPermissions = ::onCameraAllowClicked,
            onClickNotNow = ::onCameraNotNowClicked
        )
    }

    /**
     * Requests directly, and the answer arrives under code 112.
     */
    private fun onCameraAllowClicked() {
        requestCameraAndMicPermissions()
    }

    private fun onCameraNotNowClicked() {
        handleNotNow()
    }

    /**
     * Maps the permission to its show flag; anything other than microphone or camera writes the
     * notifications flag.
     */
    private fun saveDenialPreference(permission: String) {
        val key = if (permission == "android.permission.RECORD_AUDIO") KEY_SHOW_RECORD_AUDIO else if (permission == "android.permission.CAMERA") KEY_SHOW_CAMERA else KEY_SHOW_NOTIFICATIONS
        getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE).edit().putBoolean(key, false).apply()
    }

    /**
     * Rebuilds missingPermissions from current grants and returns true only when all three are
     * granted.
     */
    private fun checkMissingPermissions(): Boolean {
        this.missingPermissions.clear()
        for (perm in allPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                this.missingPermissions.add(perm)
            }
        }
        return this.missingPermissions.isEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = ActivityPermissionsBinding.inflate(layoutInflater)
        inflated.setLifecycleOwner(this)
        binding = inflated

        enableEdgeToEdge()

        this.startedFromCall = intent.getBooleanExtra(EXTRA_STARTED_FROM_CALL, false)

        if (this.startedFromCall) {
            // The notification with this id is cancelled as soon as the activity opens from a
            // call.
            this.notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
            NotificationManagerCompat.from(ElnoRelApplication.getInstance()).cancel(this.notificationId)
        }

        AppLogger.getCoreLogger().write("PermissionActivity", "onCreate()")
        // No permission content is set here; onResume, which runs after onCreate, draws the first
        // screen.
        setContentView(getBinding().root)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.binding = null
    }

    /**
     * Code 111 is the notification request and 112 the camera and microphone request; any other
     * code is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 112) {
            if (requestCode == 111) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.getCoreLogger().logInfo("PermissionActivity", "Notification Permissions Granted == true")
                    this.missingPermissions.remove("android.permission.POST_NOTIFICATIONS")
                    updatePermissionsUI(isNotification = false)
                    return
                }
                // After a denial, the settings dialog appears only while the system would still
                // show a rationale; otherwise the activity just finishes.
                if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    showRationaleDialog("android.permission.POST_NOTIFICATIONS")
                } else {
                    finish()
                }
            }
            return
        }
        // An empty result array, as when the request is interrupted, leaves the state unchanged.
        if (grantResults.isEmpty()) {
            return
        }
        val deniedPermissions = ArrayList<String>()
        var allGranted = true
        // Each denial sets its show flag false and leaves missingPermissions, so later checks skip
        // it. Example: camera granted and microphone denied gives allGranted false and
        // deniedPermissions containing only RECORD_AUDIO.
        for (index in grantResults.indices) {
            if (grantResults[index] != 0) {
                saveDenialPreference(permissions[index])
                this.missingPermissions.remove(permissions[index])
                deniedPermissions.add(permissions[index])
                allGranted = false
            }
        }
        if (allGranted) {
            AppLogger.getCoreLogger().logInfo("PermissionActivity", "Camera & Mic Permissions Granted == true")
            openTabActivity()
        } else {
            AppLogger.getCoreLogger().logInfo("PermissionActivity", "Camera & Mic Permissions denied")
            // Only the first denied permission decides between the dialog and finishing.
            val firstDenied = deniedPermissions[0]
            if (shouldShowRequestPermissionRationale(firstDenied)) {
                showRationaleDialog(firstDenied)
            } else {
                finish()
            }
        }
    }

    /**
     * Runs on first start and on every return, such as from settings or the system dialog, so
     * grants made elsewhere are picked up. Passing shouldRequestNotifications() puts the
     * notification screen ahead of the camera screen.
     */
    override fun onResume() {
        super.onResume()
        if (checkMissingPermissions()) {
            finish()
        } else {
            updatePermissionsUI(shouldRequestNotifications())
        }
    }


    public companion object {
        @JvmField
        public var EXTRA_STARTED_FROM_CALL: String = "STARTED_FROM_CALL"
        @JvmField
        public var EXTRA_NOTIFICATION_ID: String = "STARTED_FROM_CALL_NOTIFICATION_ID"
        @JvmField
        public var EXTRA_CALL_GUID: String = "STARTED_FROM_CALL_GUID"
        @JvmField
        public var KEY_NOT_NOW_TIME_PRESSED: String = "isNotNowTimePressed"
        @JvmField
        public var KEY_DO_NOT_ASK_AGAIN_PRESSED: String = "isDoNotAskAgainPressed"
        @JvmField
        public var KEY_SHOW_NOTIFICATIONS: String = "showNotifications"
        @JvmField
        public var KEY_SHOW_CAMERA: String = "showCamera"
        @JvmField
        public var KEY_SHOW_RECORD_AUDIO: String = "showRecordAudio"
        @JvmField
        public var KEY_NOT_NOW_PERMISSION_PRESSED: String = "isNotNowPermissionPressed"
        private val cameraAndMicPermissions: Array<String> = arrayOf("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
        /**
         * This order sets the iteration order of missingPermissions.
         */
        private val allPermissions: Array<String> = arrayOf("android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO", "android.permission.CAMERA")

        /**
         * Returns false without starting anything when Not Now was pressed before, when
         * KEY_DO_NOT_ASK_AGAIN_PRESSED is stored as false (unset counts as true), or when
         * PermissionChecker reports camera and audio. Otherwise it starts the activity with
         * SINGLE_TOP, which reuses an instance already on top, and returns true.
         */
        public fun shouldLaunch(context: Activity): Boolean {
            val sharedPrefs = context.getSharedPreferences(ElnoRelApplication.logTag, Context.MODE_PRIVATE)
            val NotNowPermissionPressed = sharedPrefs.getBoolean(KEY_NOT_NOW_PERMISSION_PRESSED, false)
            val DoNotAskAgainPressed = sharedPrefs.getBoolean(KEY_DO_NOT_ASK_AGAIN_PRESSED, true)

            if (NotNowPermissionPressed || !DoNotAskAgainPressed || PermissionChecker().hasCameraAndAudio(context)) {
                return false
            }

            val launchIntent = Intent(context, PermissionActivity::class.java)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(launchIntent)
            return true
        }
    }
}
