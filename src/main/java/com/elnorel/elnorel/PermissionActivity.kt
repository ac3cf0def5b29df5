/*
 * Asks for microphone and camera access before the user moves on to TabActivity, and works as a
 * three-step screen. updateStep reads the live grant state into step. The redraw and onClick both
 * branch on that value, so the main button either requests the permissions, opens the app's system
 * settings page, or moves on. The step is recomputed in onCreate, in onStart (which catches a
 * grant made in settings) and after each request result, and a full grant also starts
 * SipInitializer. Back, home, "Not now" and a granted state all leave through openNextActivity,
 * which clears the task when the screen was opened from a call.
 */
package com.elnorel.elnorel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.elnorel.elnorel.sip.core.SipInitializer
import com.elnorel.elnorel.ui.base.BaseActivity
import com.elnorel.elnorel.utils.PermissionChecker

class PermissionActivity : BaseActivity(), View.OnClickListener {

  private val tag = "PermissionActivity"

  /**
   * Read once in onCreate. When true, leaving this screen starts TabActivity as the root of a new,
   * cleared task.
   */
  private var startedFromCall: Boolean = false
  /**
   * Stays -1 unless onCreate reads an id from the launching intent, which happens only when
   * startedFromCall is true.
   */
  private var notificationId: Int = -1

  /**
   * Decides both the screen text and what bt_main does. Only updateStep changes it, so onClick
   * acts on the state that was last drawn.
   */
  private var step: PermissionStep = PermissionStep.EXPLAIN

  /** Set when a permission request made from this screen came back without access. */
  private var requestDenied: Boolean = false

  enum class PermissionStep {
    EXPLAIN,
    DENIED,
    CONTINUE,
  }

  /**
   * Shared exit path off this screen. It writes the checkbox preference only when the box is
   * ticked, then starts TabActivity and finishes, so this screen is not left on the back stack.
   */
  private fun openNextActivity() {
    Logger.debug("PermissionScreeenTest", "next activity $startedFromCall")

    val cbDoNotAsk: AppCompatCheckBox = findViewById(R.id.cb_do_not_ask_again)

    if (cbDoNotAsk.isChecked) {
      val prefs: SharedPreferences = getSharedPreferences(ElnoRelApplication.PREFS_NAME, Context.MODE_PRIVATE)
      val editor: SharedPreferences.Editor = prefs.edit()
      editor.putBoolean(IS_DO_NOT_ASK_AGAIN_PRESSED, false).apply()
    }
    val intent: Intent = Intent(this, TabActivity::class.java)

    intent.putExtra(IS_NOT_NOW_TIME_PRESSED, true)
    if (startedFromCall) {
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    }

    startActivity(intent)
    finish()
  }

  /**
   * Derives the step from the live grant state, then redraws. The order of checks matters: granted
   * access wins first. A refused request on this screen, or a rationale flag on either permission,
   * meaning it was denied before, selects the settings route. Otherwise, including the first
   * visit, EXPLAIN shows the request button.
   */
  private fun updateStep() {
    val checker: PermissionChecker = PermissionChecker()

    step = if (checker.hasPermissions(this)) {
      PermissionStep.CONTINUE
    } else if (requestDenied || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
      PermissionStep.DENIED
    } else {
      PermissionStep.EXPLAIN
    }

    when (step) {
      PermissionStep.EXPLAIN -> {
        findViewById<TextView>(R.id.tv_text).setText(R.string.permission_activity_permission_description)
        findViewById<Button>(R.id.bt_main).setText(R.string.permission_activity_enable_access)
      }
      PermissionStep.DENIED -> {
        findViewById<TextView>(R.id.tv_text).setText(R.string.permission_activity_permission_description_settings)
        findViewById<Button>(R.id.bt_main).setText(R.string.permission_activity_settings)
        findViewById<View>(R.id.root).setBackgroundResource(R.color.permission_denied)
        val arrow: View = findViewById<View>(R.id.iv_arrow)
              arrow.setVisibility(View.VISIBLE)
      }
      // A grant found by any caller (onCreate, onStart or the result callback) leaves the screen
      // at once.
      PermissionStep.CONTINUE -> openNextActivity()
    }
  }

  /**
   * Back does not just close the screen. It continues to TabActivity like the other exits, so the
   * task is also cleared when startedFromCall is set.
   */
  override fun onBackPressed() {
    openNextActivity()
  }

  override fun onClick(view: View) {
    when (step) {
      // Asks for both permissions in one dialog. The answer arrives in onRequestPermissionsResult,
      // which recomputes the step.
      PermissionStep.EXPLAIN -> ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), REQUEST_PERMISSION_CODE)
      PermissionStep.DENIED -> {
        // Opens the app's own details page in system settings. Coming back from it triggers
        // onStart, which runs updateStep again.
        val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", applicationContext.packageName, null))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        startActivity(intent)
      }
      PermissionStep.CONTINUE -> openNextActivity()
    }
  }

  @SuppressLint("AppCompatMethod")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_check_permissions)

    // Below Lollipop the content is not laid out under the status bar, so the spacer view is
    // removed instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      window.statusBarColor = android.graphics.Color.TRANSPARENT
    } else {
      findViewById<View>(R.id.status_bar_padding).setVisibility(View.GONE)
    }

    startedFromCall = intent.getBooleanExtra(STARTED_FROM_CALL, false)
    if (startedFromCall) {
      notificationId = intent.getIntExtra(STARTED_FROM_CALL_NOTIFICATION_ID, -1)

      // Dismisses the call notification whose id came with the launching intent.
      val nm: NotificationManagerCompat = NotificationManagerCompat.from(ElnoRelApplication.getAppContext())
      nm.cancel(notificationId)
    }

    findViewById<Button>(R.id.bt_main).setOnClickListener(this)
    // "Not now" stores a flag and the current time in milliseconds. On the next visit, onStart
    // uses the flag to show the do-not-ask-again checkbox.
    findViewById<Button>(R.id.bt_not_now).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val editor: SharedPreferences.Editor = getSharedPreferences(ElnoRelApplication.PREFS_NAME, Context.MODE_PRIVATE).edit()

        editor.putBoolean(IS_NOT_NOW_PERMISSION_PRESSED, true).apply()
        editor.putLong(IS_NOT_NOW_TIME_PRESSED, System.currentTimeMillis()).apply()
        openNextActivity()
      }
    })

    updateStep()
  }

  /**
   * Home (up) takes the same route as back. True is returned for every item, so no item reaches
   * the superclass.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
    }

    return true
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    val checker: PermissionChecker = PermissionChecker()
    // Checks the real grant state rather than grantResults, so both permissions must be held; a
    // partial grant falls to the denial branch.
    if (checker.hasPermissions(this)) {
      SipInitializer.start()
    } else if (grantResults.isNotEmpty()) {
      requestDenied = true
    }

    updateStep()

    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onResume() {
    super.onResume()

    ElnoRelApplication.getTracker().setCurrentScreen(this, "Media permissions screen", null)
  }

  override fun onStart() {
    super.onStart()

    // The extra is removed after reading, so it hides the checkbox only on this start. Later
    // starts, such as the return from settings, fall back to the preference.
    val notAsk: Boolean = intent.getBooleanExtra(DONT_SHOW_DONT_ASK_AGAIN, false)
    intent.removeExtra(DONT_SHOW_DONT_ASK_AGAIN)

    val prefs: SharedPreferences = getSharedPreferences(ElnoRelApplication.PREFS_NAME, Context.MODE_PRIVATE)
    val showDoNotAskAgain: Boolean = prefs.getBoolean(IS_NOT_NOW_PERMISSION_PRESSED, false)

    if (showDoNotAskAgain) {
      findViewById<AppCompatCheckBox>(R.id.cb_do_not_ask_again).setVisibility(View.VISIBLE)
    } else {
      findViewById<AppCompatCheckBox>(R.id.cb_do_not_ask_again).setVisibility(View.GONE)
    }

    if (notAsk) {
      findViewById<AppCompatCheckBox>(R.id.cb_do_not_ask_again).setVisibility(View.GONE)
    }

    // Re-evaluates on every start, so a grant made in system settings moves straight on to
    // TabActivity.
    updateStep()
  }

  companion object {
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    private const val REQUEST_PERMISSION_CODE = 111

    @JvmField var STARTED_FROM_CALL: String = "STARTED_FROM_CALL"
    @JvmField var STARTED_FROM_CALL_NOTIFICATION_ID: String = "STARTED_FROM_CALL_NOTIFICATION_ID"
    @JvmField var STARTED_FROM_CALL_GUID: String = "STARTED_FROM_CALL_GUID"
    @JvmField var IS_NOT_NOW_TIME_PRESSED: String = "isNotNowTimePressed"
    @JvmField var IS_DO_NOT_ASK_AGAIN_PRESSED: String = "isDoNotAskAgainPressed"
    @JvmField var IS_NOT_NOW_PERMISSION_PRESSED: String = "isNotNowPermissionPressed"
    @JvmField var DONT_SHOW_DONT_ASK_AGAIN: String = "donTShowDonTAskAgain"
  }
}
