/*
 * Lets the user edit their first and last name and change or remove their profile avatar, then
 * passes the result to ChangeNamePresenter. onCreate reads the cached User, fills the fields and
 * wires a shared text watcher that enables the done button only while both trimmed names are
 * non-empty. An avatar change goes through the camera permission check, a picker dialog and
 * onActivityResult, which turns the image into a file through the presenter and keeps it in
 * tempAvatarFile. saveUserProfile compares the fields with the names captured at startup to choose
 * which presenter calls to make. EventBus registration in onCreate is paired with unregistration
 * in onDestroy, and each SystemEvent reloads the fields from User.
 */
package com.elnorel.elnorel.preferences

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.events.SystemEvent
import com.elnorel.elnorel.utils.PermissionChecker
import com.google.android.material.textfield.TextInputEditText
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.File
import java.io.IOException
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangeNameActivity : BaseActivity() {
    /**
     * Created at the end of onCreate; onActivityResult catches
     * UninitializedPropertyAccessException around its presenter calls on the camera path.
     */
    private lateinit var presenter: ChangeNamePresenter
    private var loadingDialog: ProgressDialog? = null
    /**
     * firstName and lastName hold the names as they were when onCreate ran. saveUserProfile and
     * onBackPressed compare against them to detect changes, and nothing here updates them after a
     * save or a SystemEvent.
     */
    private lateinit var firstName: String
    private lateinit var lastName: String
    /**
     * Set only by picker option 2. It makes a save call presenter.removeAvatar unless a new avatar
     * file exists, and it makes back press ask for confirmation.
     */
    private var avatarRemoved = false
    /**
     * First points at the camera output file, then is replaced by whatever
     * presenter.saveAvatarFile returns. Its existence on disk is what counts as a pending avatar
     * change.
     */
    private var tempAvatarFile: File? = null
    /**
     * Starts false, so the keyboard action can save before any edit has run the watcher.
     */
    private var nameInvalid = false

    /**
     * These request codes tell results apart in onRequestPermissionsResult and onActivityResult.
     */
    private val permissionRequestCode = 101
    private val cameraRequestCode = 545
    private val galleryRequestCode = 546

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preference_change_name)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        EventBus.getDefault().register(this)

        val selectedUnit = User.getSelectedUnit()
        val user = User.getUser()

        // Missing user data falls back to empty strings, the same fallback populateUserInfo writes
        // into the fields, so a fresh screen shows no change.
        firstName = user?.firstName ?: ""
        lastName = user?.lastName ?: ""

        populateUserInfo()

        //updating user unit
        findViewById<TextInputEditText>(ViewIds.et_current_unit).setText(String.format(Locale.US, "%s %s", getString(
            R.string.account_preferences_show_settings_unit), selectedUnit?.label))

        //changing user avatar
        findViewById<FrameLayout>(ViewIds.avatar_root).setOnClickListener { requestCameraAccess() }

        //updating user info
        findViewById<ImageView>(ViewIds.iv_done).setOnClickListener { saveUserProfile() }

        // One watcher serves both fields and re-checks both on every edit. Example: first "Ann",
        // last "  " trims to empty, so the button is greyed, disabled and nameInvalid becomes
        // true.
        val textChangeListener = object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val lastName = findViewById<TextInputEditText>(ViewIds.et_last_name).text.toString().trim()
                if (lastName.isNotEmpty() && findViewById<TextInputEditText>(ViewIds.et_first_name).text.toString().trim().isNotEmpty()){
                    findViewById<ImageView>(ViewIds.iv_done).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(ViewIds.iv_done).isEnabled = true
                    nameInvalid = false
                } else {
                    findViewById<ImageView>(ViewIds.iv_done).setImageResource(R.drawable.ic_check_not_active)
                    nameInvalid = true
                    findViewById<ImageView>(ViewIds.iv_done).isEnabled = false
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }

        findViewById<TextInputEditText>(ViewIds.et_last_name).addTextChangedListener(textChangeListener)
        findViewById<TextInputEditText>(ViewIds.et_first_name).addTextChangedListener(textChangeListener)
        // DONE or NEXT on the last-name field saves unless the names are invalid; returning true
        // consumes the action, while false leaves the default IME handling.
        findViewById<TextInputEditText>(ViewIds.et_last_name).setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) && !nameInvalid) {
                saveUserProfile()
                return@setOnEditorActionListener true
            }
            false
        }

        presenter = ChangeNamePresenter(this)
    }

    private fun requestCameraAccess(){
        Logger.log("ChangeName/onClick/avatar/camera:")
        val permissionChecker = PermissionChecker()
        // The camera permission gates the whole picker, including the gallery and remove options.
        if (permissionChecker.hasCameraPermission(this)){
            Logger.log("ChangeName/onClick/avatar/camera:", "camera permission granted")
            showAvatarPicker()
        } else {
            Logger.log("ChangeName/onClick/avatar/camera:", "camera permission denied")
            // The answer arrives in onRequestPermissionsResult under permissionRequestCode.
            ActivityCompat.requestPermissions(this, Array(1) { Manifest.permission.CAMERA }, permissionRequestCode)
        }
    }

    private fun showAvatarPicker() {
        val avatarUrl = User.getUser()?.avatar?.mediumUrl
        val alertDialog = AlertDialog.Builder(this)

        alertDialog.setTitle(R.string.account_preferences_my_photo)
        // The remove option is offered only when the cached user has an avatar URL. Indexes 0, 1
        // and 2 map to take photo, choose from library and remove.
        alertDialog.setItems(
                if (TextUtils.isEmpty(avatarUrl))
                    arrayOf(getString(R.string.account_preferences_take_new_photo), getString(R.string.account_preferences_choose_from_library))
                else
                    arrayOf(getString(R.string.account_preferences_take_new_photo), getString(R.string.account_preferences_choose_from_library), getString(R.string.account_preferences_remove_profile_photo))
        ) { _, witch ->
            when (witch) {
                0 -> {
                    Logger.log("ChangeName/onClick/avatar/camera:")
                    // The camera writes to a fixed file named "avatar" in the app's private files
                    // directory, exposed through the FileProvider authority, so each capture
                    // overwrites the previous one.
                    tempAvatarFile = File(filesDir.canonicalPath, "avatar")
                    try {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // Assigning flags replaces any flags already on the intent with the read
                        // grant alone.
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this, "com.elnorel.elnorel.fileProvider", tempAvatarFile!!))
                        startActivityForResult(intent, cameraRequestCode)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
                1 -> {
                    Logger.log("ChangeName/onClick/avatar/gallery:")
                    var intent = Intent()
                    intent.type = "image/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    // The chooser wraps the GET_CONTENT intent; the picked image comes back as a
                    // URI in the result's data.
                    intent = Intent.createChooser(intent, "Select Picture")
                    startActivityForResult(intent, galleryRequestCode)
                }
                2 -> {
                    Logger.log("ChangeName/onClick/avatar/remove:")
                    // Removal is only marked and previewed here; presenter.removeAvatar runs at
                    // save time.
                    avatarRemoved = true
                    showDefaultAvatar()
                }
            }
        }.show()
    }

    /**
     * Example: unchanged names and no new file finish at once, after calling removeAvatar if it
     * was marked. Changed names, no file and a marked removal call removeAvatar and then
     * updateProfile with the names. Any existing avatar file goes to updateProfile with the names
     * and skips removeAvatar. Only the unchanged-names, no-file branch calls finish here.
     */
    private fun saveUserProfile(){
        Logger.log("ChangeName/saveUserProfile. Old fullname ${firstName} ${lastName}. New full name ${findViewById<TextInputEditText>(ViewIds.et_first_name).text} ${findViewById<TextInputEditText>(ViewIds.et_last_name).text}")

        val newFirstName = findViewById<TextInputEditText>(ViewIds.et_first_name).text.toString().trim()
        val newLastName = findViewById<TextInputEditText>(ViewIds.et_last_name).text.toString().trim()

        val tempFile = tempAvatarFile

        // Trimmed field values are compared with the startup names, so adding only surrounding
        // spaces does not count as a change here.
        if (firstName == newFirstName && lastName == newLastName){
            // no need to send a new name
            if (tempFile != null && tempFile.exists()){
                // updating avatar
                presenter.updateProfile(newFirstName, newLastName, tempFile)
                return
            } else {
                if (avatarRemoved)
                    presenter.removeAvatar()
                finish()
            }
        } else {
            if (tempFile != null && tempFile.exists()) {
                // updating  names and avatar
                presenter.updateProfile(newFirstName, newLastName, tempFile)
                return
            } else {
                // updating names
                if (avatarRemoved)
                    presenter.removeAvatar()
                presenter.updateProfile(newFirstName, newLastName)
                return
            }
        }
    }

    /**
     * The isDestroyed checks in these public methods skip view work once the activity has been
     * destroyed.
     */
    fun showToast(msg: String){
        if (!isDestroyed) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showDefaultAvatar(){
        if (!isDestroyed) {
            findViewById<ImageView>(ViewIds.iv_avatar).setImageResource(R.drawable.ic_profile_unknown)
        }
    }

    fun populateUserInfo(){
        if (!isDestroyed) {
            val user = User.getUser()
            findViewById<TextInputEditText>(ViewIds.et_first_name).setText(user?.firstName ?: "")
            findViewById<TextInputEditText>(ViewIds.et_last_name).setText(user?.lastName ?: "")

            val userAvatarUrl = user?.avatar?.mediumUrl
            if (!TextUtils.isEmpty(userAvatarUrl)) {
                ImageLoader.getInstance().displayImage(userAvatarUrl,
                    findViewById<ImageView>(ViewIds.iv_avatar),
                    DimensionUtils.avatarDisplayOptions())
            } else {
                findViewById<ImageView>(ViewIds.iv_avatar).setImageResource(R.drawable.ic_profile_unknown)
            }
        }
    }

    fun showLoading(msg: String) {
        // The dialog cannot be cancelled by the user; it stays until hideLoading dismisses it.
        loadingDialog = ProgressDialog(this)
        loadingDialog!!.setMessage(msg)
        loadingDialog!!.setCancelable(false)
        if (!isDestroyed)
            loadingDialog!!.show()
    }

    fun hideLoading() {
        // The safe call covers the case where showLoading never ran.
        if (loadingDialog?.isShowing == true)
            loadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only successful results are handled; cancelled pickers leave the previous avatar state
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == cameraRequestCode) {
                try {
                    val avatarFile = tempAvatarFile
                    if (avatarFile != null) {
                        // The camera result ignores data and reads the file the camera app wrote
                        // to tempAvatarFile. The processed file then replaces it, so a later save
                        // uploads the presenter's output.
                        val bitmap = presenter.loadBitmap(Uri.fromFile(avatarFile))
                        if (bitmap != null) {
                            tempAvatarFile = presenter.saveAvatarFile(bitmap)
                            findViewById<ImageView>(ViewIds.iv_avatar).setImageBitmap(DimensionUtils.toAvatarBitmap(bitmap))
                        }
                    }
                } catch (e: IOException) {
                    Logger.log("ChangeAvatar/from gallery/" + e.message)
                } catch (e: UninitializedPropertyAccessException) {
                    Logger.log("ChangeAvatar/from gallery/" + e.message)
                }

            }
            if (requestCode == galleryRequestCode) {
                try {
                    // A gallery result with no URI produces no bitmap, so nothing changes.
                    val bitmap = if (data?.data != null)
                        presenter.loadBitmap(data.data)
                    else
                        null

                    if (bitmap != null) {
                        tempAvatarFile = presenter.saveAvatarFile(bitmap)
                        findViewById<ImageView>(ViewIds.iv_avatar).setImageBitmap(DimensionUtils.toAvatarBitmap(bitmap))
                    }
                }
                catch (e: Exception) {
                    Logger.log("ChangeAvatar/from camera/" + e.message)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val tempFile = tempAvatarFile
        // Unlike saveUserProfile, this compares untrimmed text. Example: "Ann " against "Ann"
        // shows the discard dialog even though a save would send no name change.
        if (avatarRemoved || tempFile != null && tempFile.exists() ||
                firstName != findViewById<TextInputEditText>(ViewIds.et_first_name).text.toString() ||
                lastName != findViewById<TextInputEditText>(ViewIds.et_last_name).text.toString()) {

            AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(getString(R.string.change_name_activity_are_you_sure_to_discard_changes))
                .setPositiveButton(getString(R.string.change_name_activity_keep_editing), DismissClickListener)
                .setNegativeButton(getString(R.string.change_name_activity_discard_changes)) { _, _ ->
                    finish()
                }.show()
        } else
            finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow goes through the same unsaved-changes check as the back
                // key.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.analytics().setCurrentScreen(this, "Change user info screen", null)
    }

    override fun onDestroy() {
        // The avatar file is deleted whichever way the screen closes, saved or not.
        val tempFile = tempAvatarFile
        if (tempFile != null && tempFile.exists())
            tempFile.delete()
        hideLoading()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // Only the camera permission is requested, so this normally loops once. An empty
            // result, as on an interrupted request, shows nothing.
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Logger.log("ChangeName/onClick/avatar/camera:", "camera permission denied")
                    Toast.makeText(this, "Permission denied to use Camera", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    Logger.log("ChangeName/onClick/avatar/camera:", "camera permission granted")
                    showAvatarPicker()
                }
            }
        } else
            Logger.log("ChangeName/onClick/avatar/camera:", "wrong request code received $requestCode")
    }

    /**
     * Delivered on the main thread because populateUserInfo touches views. The reload also runs
     * the text watcher but leaves the firstName and lastName baseline unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(event: SystemEvent) {
        Logger.log("ChangeName/avatar", "User info updated")
        populateUserInfo()
    }

    /**
     * A stateless singleton used as the "keep editing" button handler; it only closes the dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
