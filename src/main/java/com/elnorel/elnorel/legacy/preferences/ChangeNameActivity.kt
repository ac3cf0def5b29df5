/*
 * Lets the user edit their first and last name and their profile photo, then hands the result to
 * ProfileUpdatePresenter. Tapping the photo first checks camera permission and then offers camera,
 * gallery or (when an avatar URL exists) removal. A picked image is loaded and written to a file
 * by the presenter and tracked in tempAvatarFile; removal only sets avatarRemoved. saveUserProfile
 * and onBackPressed compare the inputs and these two markers against the names captured in
 * onCreate. EventBus registration in onCreate is paired with unregistration in onDestroy, and
 * PrivacyUpdateEvent reloads the fields.
 */
package com.elnorel.elnorel.legacy.preferences

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import logging3.AppLogger
import com.elnorel.elnorel.utils.NetworkUtils
import com.elnorel.elnorel.utils.PermissionChecker
import com.google.android.material.textfield.TextInputEditText
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.File
import java.io.IOException
import java.util.Locale

import events.PrivacyUpdateEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangeNameActivity : BaseActivity() {

    /**
     * Holds the pending new avatar: first the camera output target, then the file returned by
     * presenter.saveBitmapToFile. Its existence counts as an avatar change in save and back
     * handling, and onDestroy deletes it.
     */
    private lateinit var tempAvatarFile: File
    /**
     * Mirrors whether the save icon is disabled, so the keyboard action on the last-name field can
     * skip saving while either name is blank.
     */
    private var saveDisabled = false
    private lateinit var presenter: ProfileUpdatePresenter

    // CLASS-SCOPED VARIABLES
    private lateinit var loadingDialog: ProgressDialog
    /**
     * Baseline names taken from the stored user in onCreate; the save and back checks measure
     * changes against these, not against the current User.
     */
    private lateinit var firstName: String
    private lateinit var lastName: String
    /**
     * Set only by the remove option; the avatar is not removed on the server until saveUserProfile
     * runs.
     */
    private var avatarRemoved = false

    /**
     * Permission request code, checked in onRequestPermissionsResult; the two codes below are for
     * onActivityResult.
     */
    private val cameraRequestCode = 101

    // Request codes to handle response from ImageCapture/GetContent intents in onActivityResult
    private val imageCaptureRequestCode =  545
    private val galleryRequestCode =  546

    /**
     * Runs before any avatar option is shown, so the gallery and remove options also wait for
     * camera permission.
     */
    private fun requestCameraPermission() {
        AppLogger.log("ChangeName/onClick/avatar/camera:")
        if (PermissionChecker().hasCameraPermission(this)) {
            // permission already granted
            AppLogger.log("ChangeName/onClick/avatar/camera:", "camera permission granted")
            showAvatarOptions()
        } else {
            // displays request dialog then calls onRequestPermissionsResult to handle response
            AppLogger.log("ChangeName/onClick/avatar/camera:", "camera permission denied")
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
        }
    }

    private fun showAvatarOptions() {

        // If the user has no avatar then only show options for taking photo/choosing from gallery
        val avatarUrl = User.getUser()?.avatar?.mediumUrl
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.account_preferences_my_photo)
        // The remove option is offered only when the stored user has a non-empty medium avatar
        // URL.
        val items = if (!TextUtils.isEmpty(avatarUrl))
            arrayOf(
                    getString(R.string.account_preferences_take_new_photo),
                    getString(R.string.account_preferences_choose_from_library),
                    getString(R.string.account_preferences_remove_profile_photo)

            )
                else
            arrayOf(
                    getString(R.string.account_preferences_take_new_photo),
                    getString(R.string.account_preferences_choose_from_library)
            )
        // which is the tapped index: 0 takes a photo, 1 opens the gallery, 2 removes, and 2 can
        // occur only in the three-item list.
        builder.setItems(items) { _, which ->
            when (which) {
                0 -> {
                    AppLogger.log("ChangeName/onClick/avatar/camera:")
                    // The camera writes into this file under the app's private files directory,
                    // and each new capture reuses the same name.
                    tempAvatarFile = File(filesDir.canonicalPath, "avatar")
                    try {
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        // FileProvider turns the private file into a content URI the camera app
                        // can write to; the authority must match the provider declared for this
                        // app.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "com.elnorel.elnorel.fileProvider", tempAvatarFile))
                        startActivityForResult(takePictureIntent, imageCaptureRequestCode)
                    } catch (e: ActivityNotFoundException) {
                        // If no app handles image capture, the error is only printed and the
                        // dialog simply closes.
                        e.printStackTrace()
                    }
                }
                1 -> {
                    AppLogger.log("ChangeName/onClick/avatar/gallery:")

                    val intent = Intent()
                    intent.type = "image/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    // The chosen image's URI comes back as data.data in onActivityResult under
                    // galleryRequestCode.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode)
                }
                2 -> {
                    AppLogger.log("ChangeName/onClick/avatar/remove:")
                    // Remove the profile photo
                    avatarRemoved = true
                    // Only the preview is reset here; the stored avatar URL is untouched until
                    // save calls removeAvatar.
                    showDefaultAvatar()
                }
            }
        }
        builder.show()
    }

    /**
     * Picks one presenter call from two facts: whether either trimmed name differs from the
     * baseline, and whether a pending avatar file exists. Only the last two branches call finish
     * here.
     */
    private fun saveUserProfile() {

        val firstNameInput = findViewById<TextInputEditText>(R.id.activity_change_name_input_first_name)
        val lastNameInput = findViewById<TextInputEditText>(R.id.activity_change_name_input_last_name)

        AppLogger.log("ChangeName/saveUserProfile. Old fullname $firstName $lastName. New full name ${firstNameInput.text} ${lastNameInput.text}")

        val newFirstName = firstNameInput.text.toString().trim()
        val newLastName = lastNameInput.text.toString().trim()
        // Reading an unset lateinit property would throw, so isInitialized turns "never picked"
        // into null.
        val file = if (::tempAvatarFile.isInitialized) tempAvatarFile else null
        // Example: baseline Ann Lee, inputs " Ann " and "Lee" trim to the same names, so with no
        // file and avatarRemoved set, only removeAvatar runs and the screen closes.
        when {
            (firstName != newFirstName) || (lastName != newLastName) -> if (file != null && file.exists()) {
                presenter.updateProfileWithAvatar(newFirstName, newLastName, file)
            } else {
                // When names changed and the avatar was removed, removal is requested before the
                // name update.
                if (avatarRemoved) presenter.removeAvatar()
                presenter.updateProfile(newFirstName, newLastName)
            }
            // Names unchanged but a new image exists: the unchanged names are sent along with the
            // file.
            file != null && file.exists() -> {
                presenter.updateProfileWithAvatar(newFirstName, newLastName, file)
            }
            avatarRemoved -> {
                presenter.removeAvatar()
                finish()
            }
            else -> finish()
        }
    }

    fun showDefaultAvatar() {
        // Guards view and dialog work that presenter callbacks may trigger after the activity has
        // been destroyed.
        if (!isDestroyed) {
            val profileImageView = findViewById<ImageView>(R.id.activity_change_name_image_view_image)
            profileImageView.setImageResource(R.drawable.ic_profile_unknown)
        }
    }

    fun showLoading(message: String) {
        // Each call builds a new dialog and replaces the reference, so dismissLoading can close
        // only the most recent one. It cannot be cancelled by back or outside taps.
        loadingDialog = ProgressDialog(this)
        loadingDialog.setMessage(message)
        loadingDialog.setCancelable(false)
        if (!isDestroyed) {
            loadingDialog.show()
        }
    }

    fun dismissLoading() {
        // isInitialized is needed because onDestroy calls this even when showLoading never ran.
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    fun showToast(message: String) {
        if (!isDestroyed) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Overwrites both name fields and the avatar preview with the stored user, falling back to
     * empty text and the unknown-profile image.
     */
    fun refreshUserInfo() {
        if (!isDestroyed) {
            val user = User.getUser()
            val firstNameInput = findViewById<TextInputEditText>(R.id.activity_change_name_input_first_name)
            val lastNameInput = findViewById<TextInputEditText>(R.id.activity_change_name_input_last_name)
            // Once the TextWatcher is attached, these setText calls also update the save icon
            // state.
            firstNameInput.setText(user?.firstName ?: "")
            lastNameInput.setText(user?.lastName ?: "")
            val avatarImageView = findViewById<ImageView>(R.id.activity_change_name_image_view_image)
            val avatarUrl = user?.avatar?.mediumUrl
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().displayImage(avatarUrl, avatarImageView, NetworkUtils.avatarDisplayOptions())
            } else {
                avatarImageView.setImageResource(R.drawable.ic_profile_unknown)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored, as is any result arriving before the presenter
        // exists.
        if (resultCode == RESULT_OK && ::presenter.isInitialized) {
            val selectedImage: Uri
            if (requestCode == imageCaptureRequestCode) {
                try {

                    // The camera gives no data here; the image is read back from the file passed
                    // as EXTRA_OUTPUT.
                    selectedImage = Uri.fromFile(tempAvatarFile)

                    val bitmap: Bitmap? = presenter.loadBitmap(selectedImage)
                    if (bitmap != null) {
                        // tempAvatarFile now points to the presenter's file, which is what save
                        // uploads and onDestroy deletes.
                        tempAvatarFile = presenter.saveBitmapToFile(bitmap)
                        val avatarImageView = findViewById<ImageView>(R.id.activity_change_name_image_view_image)
                        avatarImageView.setImageBitmap(NetworkUtils.toAvatarBitmap(bitmap))
                    }
                } catch (e: IOException) {
                    AppLogger.log("ChangeAvatar/from gallery/" + e.message)
                } catch (e: UninitializedPropertyAccessException) {
                    AppLogger.log("ChangeAvatar/from gallery/" + e.message)
                }

            } else if (requestCode == galleryRequestCode) {
                try {
                    // A missing URI gives a null bitmap, leaving both the preview and the pending
                    // file unchanged.
                    val imageUri: Uri? = data?.data
                    val bitmap: Bitmap? = if (imageUri != null) {
                        presenter.loadBitmap(imageUri)
                    } else {
                        null
                    }
                    if (bitmap != null) {
                        tempAvatarFile = presenter.saveBitmapToFile(bitmap)
                        val avatarImageView = findViewById<ImageView>(R.id.activity_change_name_image_view_image)
                        avatarImageView.setImageBitmap(NetworkUtils.toAvatarBitmap(bitmap))
                    }
                } catch (e: Exception) {
                    AppLogger.log("ChangeAvatar/from camera/" + e.message)
                }

            }
        }
        // Called for every result, including ignored ones.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // An avatar change or removal is checked first, so it prompts even when the names are
        // unchanged. Keep editing dismisses the prompt; discard finishes without saving.
        val hasAvatarChanged = ::tempAvatarFile.isInitialized && tempAvatarFile.exists()
        if (avatarRemoved || hasAvatarChanged) {
            AlertDialog.Builder(this).setCancelable(true)
                    .setMessage(getString(R.string.change_name_activity_are_you_sure_to_discard_changes))
                    .setPositiveButton(getString(R.string.change_name_activity_keep_editing)
                    ) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setNegativeButton(
                        getString(R.string.change_name_activity_discard_changes)
                    ) { _, _ -> finish() }
                    .show()
        } else {
            // Unlike saveUserProfile, these are compared untrimmed, so adding only spaces still
            // counts as a name change here.
            val editFirstName = findViewById<TextInputEditText>(R.id.activity_change_name_input_first_name).text.toString()
            val editLastName = findViewById<TextInputEditText>(R.id.activity_change_name_input_last_name).text.toString()
            val hasNameChanged = (firstName != editFirstName) || (lastName != editLastName)
            if (hasNameChanged) {
                AlertDialog.Builder(this).setCancelable(true)
                        .setMessage(getString(R.string.change_name_activity_are_you_sure_to_discard_changes))
                        .setPositiveButton(getString(R.string.change_name_activity_keep_editing)
                        ) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .setNegativeButton(
                            getString(R.string.change_name_activity_discard_changes)
                        ) { _, _ -> finish() }
                        .show()
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference_change_name)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Registered before the presenter exists; onSystemEvent only reads User and views, so it
        // does not depend on the presenter.
        EventBus.getDefault().register(this)

        // Retrieve the selected unit
        val selectedUnit = User.getSelectedUnit()

        // Retrieve information of the current user
        val currentUser = User.getUser()
        // The baseline is captured once, and later refreshes from events do not move it.
        firstName = currentUser?.firstName ?: ""
        lastName = currentUser?.lastName ?: ""

        // Runs before the TextWatcher is attached, so this first fill leaves the save icon in its
        // layout state.
        refreshUserInfo()

        val unitEditText = findViewById<TextInputEditText>(R.id.activity_change_name_input_unit)
        unitEditText.setText(String.format(Locale.US, "%s %s", getString(R.string.account_preferences_show_settings_unit), selectedUnit?.label))
        val changeNameIcon = findViewById<FrameLayout>(R.id.activity_change_name_bordered_image_view)
        // The FrameLayout around the avatar starts the permission, then options, then picker flow.
        changeNameIcon.setOnClickListener {
            requestCameraPermission()
        }

        val saveProfile = findViewById<ImageView>(R.id.activity_change_name_save_image_view)
        saveProfile.setOnClickListener { saveUserProfile() }

        // Create a TextWatcher
        val textWatcher = object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Both fields are re-read on every edit. Example: first "Ann" and last "  " trims to
            // empty, so the icon shows as inactive, is disabled and saveDisabled becomes true.
            override fun afterTextChanged(editable: Editable) {

                val hasLastName = findViewById<TextInputEditText>(R.id.activity_change_name_input_last_name).editableText.toString()
                        .trim().isNotEmpty()

                val hasFirstName = findViewById<TextInputEditText>(R.id.activity_change_name_input_first_name).editableText.toString()
                        .trim().isNotEmpty()
                if (hasLastName && hasFirstName) {
                    findViewById<ImageView>(R.id.activity_change_name_save_image_view).setImageResource(R.drawable.ic_check)

                    findViewById<ImageView>(R.id.activity_change_name_save_image_view).isEnabled = true
                    saveDisabled = false
                } else {
                    findViewById<ImageView>(R.id.activity_change_name_save_image_view).setImageResource(R.drawable.ic_check_not_active)
                    saveDisabled = true
                    findViewById<ImageView>(R.id.activity_change_name_save_image_view).isEnabled = false
                }
            }
        }

        findViewById<TextInputEditText>(R.id.activity_change_name_input_last_name).addTextChangedListener(textWatcher)
        findViewById<TextInputEditText>(R.id.activity_change_name_input_first_name).addTextChangedListener(textWatcher)

        // Done or Next on the last-name field saves when enabled and returns true to consume the
        // action; otherwise false leaves the keyboard's default handling.
        findViewById<TextInputEditText>(R.id.activity_change_name_input_last_name).setOnEditorActionListener(OnEditorActionListener { textView, actionId, _ ->
            return@OnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (!saveDisabled) {
                    saveUserProfile()
                    true
                } else {
                    false
                }
            } else {
                false
            }

        })

        // Created last in onCreate; onActivityResult checks isInitialized before using it.
        presenter = ProfileUpdatePresenter(this)

        AnalyticsTracker2.trackScreen(this, "Edit User Information")
    }

    override fun onDestroy() {
        // The pending avatar file is deleted when the screen is destroyed, whether or not it was
        // saved.
        val file = if (::tempAvatarFile.isInitialized) tempAvatarFile else null

        if (file != null && file.exists()) {
            file.delete()
        }
        dismissLoading()

        // Must match the register call in onCreate, or the bus would keep delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow goes through the same discard-confirmation logic as the
                // back button.
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    // Handles response back from user after displaying request Camera permission message/dialog
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        when(requestCode) {
                cameraRequestCode -> {
                    // If the request was cancelled, the result arrays will be empty.
                    for (result in grantResults) {
                        // An empty grantResults array skips the loop and shows nothing. Any denied
                        // entry shows a toast and returns before the options dialog.
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // Handle permission denial
                            AppLogger.log("ChangeName/onClick/avatar/camera:", "camera permission denied")
                            Toast.makeText(this, "Permission denied to use Camera", Toast.LENGTH_SHORT).show()
                            return
                        }
                        AppLogger.log("ChangeName/onClick/avatar/camera:", "camera permission granted")
                        // Runs once per granted entry; only CAMERA is requested, so the dialog
                        // opens once.
                        showAvatarOptions()
                    }
                    return
                }
                else -> {AppLogger.log("ChangeName/onClick/avatar/camera:", "wrong request code received $requestCode") }

        }
    }

    override fun onResume() {
        super.onResume()

       // Set screen name
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Change user info screen", null)
    }

    /**
     * Gets called when information of the current user is changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(event: PrivacyUpdateEvent) {
        // Refresh the user info in the view
        AppLogger.log("ChangeName/avatar", "User info updated")
        // Replaces whatever the user has typed with the stored values, while the firstName and
        // lastName baselines stay as captured in onCreate.
        refreshUserInfo()
    }


}
