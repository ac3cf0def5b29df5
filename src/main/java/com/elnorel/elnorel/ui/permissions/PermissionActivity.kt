/*
 * Checks notification, microphone and camera permissions and asks the user for the ones still
 * missing. onCreate, onStart and onResume rebuild missingPermissions from the system; onStart
 * picks the notification or media page, and the allow button asks for notifications first, then
 * audio and camera. onRequestPermissionsResult then opens TabActivity, shows a rationale dialog
 * that can lead to app settings, or finishes. A refusal is stored as a false flag in shared
 * preferences, which keeps the needs* checks from offering that permission again.
 */
package com.elnorel.elnorel.ui.permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.legacy.navigation.ui.BaseActivity
import com.elnorel.elnorel.utils.Logger2
import databinding.PermissionBinding

class PermissionActivity : BaseActivity() {

    private lateinit var binding: PermissionBinding
    /**
     * Taken from the launching intent; it decides whether a notification is cancelled in onCreate
     * and whether TabActivity starts in a cleared task.
     */
    private var startedFromCall = false
    /**
     * Set only by the rationale dialog's settings button and never cleared afterwards, so every
     * later onResume finishes the activity once nothing is missing.
     */
    private var returnedFromSettings = false
    private var notificationId = -1
    /**
     * Insertion order follows notificationAndMediaPermissions, and a set cannot hold duplicates.
     */
    private val missingPermissions: MutableSet<String> = LinkedHashSet()

    /**
     * The preference flag defaults to true, so a missing camera permission counts until
     * markPermissionDenied writes false for it.
     */
    private fun needsCameraPermission(): Boolean {
        val sharedPreferences = getSharedPreferences(ElnoRelApplication.logTag, MODE_PRIVATE)
        val showCamera = sharedPreferences.getBoolean(showCameraKey, true)
        return missingPermissions.contains(Manifest.permission.CAMERA) && showCamera
    }

    private fun needsNotificationPermission(): Boolean {
        val sharedPreferences = getSharedPreferences(ElnoRelApplication.logTag, MODE_PRIVATE)
        val showNotification = sharedPreferences.getBoolean(showNotificationsKey, true)
        return missingPermissions.contains(Manifest.permission.POST_NOTIFICATIONS) && showNotification
    }

    private fun needsMicrophonePermission(): Boolean {
        val sharedPreferences = getSharedPreferences(ElnoRelApplication.logTag, MODE_PRIVATE)
        val showMicrophone = sharedPreferences.getBoolean(showRecordAudioKey, true)
        return missingPermissions.contains(Manifest.permission.RECORD_AUDIO) && showMicrophone
    }

    /**
     * On devices below API 33, notifications cannot be asked for at runtime, so the notification
     * case falls through to the audio and camera request; with nothing left to ask for, the
     * activity closes.
     */
    private fun requestPermissions() {
        if (needsNotificationPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    NOTIFICATIONS_PERMISSION_REQUEST_CODE
                )
            } else {
                requestAudioCameraPermissions()
            }
        } else if (needsCameraPermission() || needsMicrophonePermission()) {
            requestAudioCameraPermissions()
        } else {
            finish()
        }
    }

    /**
     * The filter uses only the system grant state, not the preference flags. When both permissions
     * are already granted, no request is made and the screen stays as it is.
     */
    private fun requestAudioCameraPermissions() {
        val permissionsToRequest = ArrayList<String>()
        for (permission in audioAndCameraPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission)
            }
        }
        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toTypedArray(),
                AUDIO_CAMERA_PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun navigateToNextActivity() {
        Logger2.log("PermissionScreeenTest", "next activity $startedFromCall")
        // A checked box writes false under doNotAskAgainKey before leaving.
        if (findViewById<AppCompatCheckBox>(ViewIds.doNotAskAgainCheckBox).isChecked) {
            getSharedPreferences(ElnoRelApplication.logTag, MODE_PRIVATE).edit()
                .putBoolean(doNotAskAgainKey, false).apply()
        }
        val intent = Intent(this, TabActivity::class.java).apply {
            putExtra(notNowTimeKey, true)
            if (startedFromCall) {
                // The two flags are separate bits, so adding them gives the same value as
                // combining them with or; TabActivity then becomes the only activity in a new
                // task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }
        startActivity(intent)
        finish()
    }

    /**
     * Notifications get their own message; any other permission gets the shared camera and
     * microphone text.
     */
    private fun showPermissionRationale(permission: String) {
        val message = if (permission == Manifest.permission.POST_NOTIFICATIONS) {
            getString(R.string.activity_request_sms_permission)
        } else {
            getString(R.string.activity_request_camera_and_microphone_permissions)
        }
        AlertDialog.Builder(this)
            .setTitle("Permission Required")
            .setMessage(message)
            .setPositiveButton("Go to Settings") { _, _ ->
                returnedFromSettings = true
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
            .setNegativeButton("Cancel") { _, _ ->
                markPermissionDenied(permission)
                missingPermissions.remove(permission)
                showPermissionScreen(isNotification = false)
            }
            .setCancelable(false)
            .show()
    }

    private fun markPermissionDenied(permission: String) {
        // Any permission other than audio or camera, POST_NOTIFICATIONS included, maps to the
        // notifications flag.
        val prefKey = when (permission) {
            Manifest.permission.RECORD_AUDIO -> showRecordAudioKey
            Manifest.permission.CAMERA -> showCameraKey
            else -> showNotificationsKey
        }
        getSharedPreferences(ElnoRelApplication.logTag, MODE_PRIVATE).edit()
            .putBoolean(prefKey, false).apply()
    }

    private fun showPermissionScreen(isNotification: Boolean) {
        // The notification page needs API 33 or higher, a caller that asks for it, and a
        // notification that is still needed. Example: after notifications are refused through
        // Cancel with the camera still missing, the second branch shows the media page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isNotification && needsNotificationPermission()) {
            binding.rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_purple))
            binding.allowButton.text = resources.getString(R.string.activity_check_permissions_enable_notifications)
            binding.titleText.text = resources.getString(R.string.activity_check_permission_notifications_title)
            binding.descriptionText.text = resources.getString(R.string.activity_check_permission_notification_description)
            binding.imageView.setImageResource(R.drawable.notification_permission)
        } else if (needsCameraPermission() || needsMicrophonePermission()) {
            binding.rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))
            binding.allowButton.text = resources.getString(R.string.activity_check_permissions_enable_access)
            binding.titleText.text = resources.getString(R.string.activity_check_permission_permission_title)
            binding.descriptionText.text = resources.getString(R.string.activity_check_permission_permission_description)
            binding.imageView.setImageResource(R.drawable.hand_phone_graphic)
        } else {
            finish()
        }
    }

    /**
     * The list is rebuilt from scratch each time; only the system state counts here, and the
     * preference flags are applied later by the needs* checks.
     */
    private fun refreshMissingPermissions() {
        missingPermissions.clear()
        for (permission in notificationAndMediaPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PermissionBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@PermissionActivity
        }
        // Lets the layout draw behind the status bar, which is made transparent on the next line.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        startedFromCall = intent.getBooleanExtra(startedFromCallKey, false)
        if (startedFromCall) {
            // Falls back to -1 when the extra is absent, and that value is still passed to cancel.
            notificationId = intent.getIntExtra(notificationIdKey, -1)
            NotificationManagerCompat.from(ElnoRelApplication.getInstance()).cancel(notificationId)
        }
        refreshMissingPermissions()
        setContentView(binding.rootLayout)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            NOTIFICATIONS_PERMISSION_REQUEST_CODE -> {
                // A grant removes notifications from the set, so the redraw shows the camera and
                // microphone page or finishes.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.remove(Manifest.permission.POST_NOTIFICATIONS)
                    showPermissionScreen(isNotification = false)
                } else {
                    // Without a rationale from the system, the activity closes and no preference
                    // flag is written for notifications.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        showPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        finish()
                    }
                }
            }
            AUDIO_CAMERA_PERMISSION_REQUEST_CODE -> {
                // An empty result returns early and leaves the screen as it is.
                if (grantResults.isEmpty()) {
                    return
                }
                var allGranted = true
                val deniedPermissions = ArrayList<String>()
                // permissions and grantResults are parallel arrays, so index i names the same
                // permission in both.
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        markPermissionDenied(permissions[i])
                        missingPermissions.remove(permissions[i])
                        deniedPermissions.add(permissions[i])
                        allGranted = false
                    }
                }
                if (allGranted) {
                    navigateToNextActivity()
                } else {
                    // Only the first refused permission gets a dialog. Example: with both refused,
                    // RECORD_AUDIO comes first because the request keeps the order of
                    // audioAndCameraPermissions.
                    val denied = deniedPermissions[0]
                    if (shouldShowRequestPermissionRationale(denied)) {
                        showPermissionRationale(denied)
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshMissingPermissions()
        // Covers the return from the settings screen, because onStart does not finish when nothing
        // is missing.
        if (returnedFromSettings && missingPermissions.isEmpty()) {
            finish()
        }
        // Listeners are set again on every resume, and each new one replaces the last.
        binding.allowButton.setOnClickListener { requestPermissions() }
        binding.notNowButton.setOnClickListener {
            val sharedPref = getSharedPreferences(ElnoRelApplication.logTag, MODE_PRIVATE)
            val editor = sharedPref.edit()
            // Each apply writes the editor's pending changes, so the flag and the timestamp are
            // both saved before leaving.
            editor.putBoolean(notNowPermissionKey, true).apply()
            editor.putLong(notNowTimeKey, System.currentTimeMillis()).apply()
            navigateToNextActivity()
        }
    }

    override fun onStart() {
        super.onStart()
        refreshMissingPermissions()
        // With everything granted, the views are left unchanged and closing is left to the
        // onResume check.
        if (missingPermissions.isEmpty()) return
        // Whether notifications are missing decides which page is asked for first.
        showPermissionScreen(missingPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
    }

    companion object {
        @JvmField var startedFromCallKey = "STARTED_FROM_CALL"
        @JvmField var notificationIdKey = "STARTED_FROM_CALL_NOTIFICATION_ID"
        /**
         * These two codes tell onRequestPermissionsResult which request produced a result.
         */
        private const val NOTIFICATIONS_PERMISSION_REQUEST_CODE = 111
        private const val AUDIO_CAMERA_PERMISSION_REQUEST_CODE = 112
        @JvmField var notNowTimeKey = "isNotNowTimePressed"
        @JvmField var doNotAskAgainKey = "isDoNotAskAgainPressed"
        @JvmField var showNotificationsKey = "showNotifications"
        @JvmField var showCameraKey = "showCamera"
        @JvmField var showRecordAudioKey = "showRecordAudio"
        @JvmField var notNowPermissionKey = "isNotNowPermissionPressed"
        private val audioAndCameraPermissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
        )
        /**
         * This order sets the iteration order of missingPermissions.
         */
        private val notificationAndMediaPermissions = arrayOf(
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
        )
    }
}
