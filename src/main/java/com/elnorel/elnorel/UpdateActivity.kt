/*
 * Shows an update prompt whose look depends on an UpdateType passed as an intent extra, and
 * decides from Firebase Remote Config whether to show it. initRemoteConfig fetches the
 * android_update_type value, and FetchSuccessListener then runs isCriticalUpdate against
 * TabActivity while that activity is alive. isCriticalUpdate maps the value to UpdateType and
 * opens this screen only while SipInitializer is running and the context is an Activity. A
 * critical update also stops AppService and finishes the calling activity. The screen sends the
 * user to the store, and for regular updates lets them opt out through a preference that
 * isCriticalUpdate checks.
 */
package com.elnorel.elnorel

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.sip.core.SipInitializer
import com.elnorel.elnorel.ui.base.BaseActivity
import com.elnorel.elnorel.utils.AppPreferences
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit

class UpdateActivity : BaseActivity() {

  enum class UpdateType {
    REGULAR,
    CRITICAL
  }

  /**
   * Null means the extra was missing or was not an enum name. onCreate then finishes, so the code
   * after that check sees only REGULAR or CRITICAL.
   */
  private var updateType: UpdateType? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_update)

    updateType = try {
      // A missing extra becomes the empty string, which valueOf rejects just like an unknown name.
      // The match is case-sensitive, so the sender must pass the exact enum name, as
      // isCriticalUpdate does with toString().
      val code = intent?.getStringExtra(UPDATE_TYPE_BUNDLE_PARAM) ?: ""
      UpdateType.valueOf(code)
    } catch (illegal: IllegalArgumentException) { // no such type
      null
    }

    if (updateType == null) {
      Logger.error(UPDATE_ACTIVITY_TAG, "no type parameter in parcel")
      finish()
      return
    }

    when (updateType) {
      UpdateType.REGULAR -> {
        findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_suggested)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.update_activity_update_suggested)
        findViewById<TextView>(R.id.tvDescription).setText(R.string.update_activity_update_suggested_description)
        findViewById<LinearLayout>(R.id.root).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_blue)
        }

        ElnoRelApplication.getTracker().a("screen_view_regular_update", null)
      }
      UpdateType.CRITICAL -> {
        findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_critical)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.update_activity_update_required)
        findViewById<TextView>(R.id.tvDescription).setText(R.string.update_activity_update_required_description)
        findViewById<LinearLayout>(R.id.root).setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        // A critical update drops the "no thanks" button, leaving the store link as the only
        // action.
        findViewById<Button>(R.id.btNoThanks).visibility = View.GONE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          window.statusBarColor = ContextCompat.getColor(this, R.color._843237)
        }

        ElnoRelApplication.getTracker().a("screen_view_critical_update", null)
      }
      else -> {}
    }

    // Shared by the button and its chevron. If no app handles the market scheme, the screen simply
    // closes.
    val click = object : View.OnClickListener {
      override fun onClick(view: View?) {
        try {
          startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE_NAME")))
        } catch (ex: ActivityNotFoundException) {
          Logger.error(UPDATE_ACTIVITY_TAG, "cannot open 'market//' scheme of uri")
          finish()
        }
      }
    }

    findViewById<Button>(R.id.btUpdate).setOnClickListener(click);
    findViewById<ImageView>(R.id.btUpdateChevron).setOnClickListener(click);
    // Stored in the default preferences. Once it is true, isCriticalUpdate stops opening this
    // screen for regular updates.
    findViewById<Button>(R.id.btNoThanks).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View?) {
        PreferenceManager.getDefaultSharedPreferences(this@UpdateActivity )
          .edit()
          .putBoolean(UPDATE_DO_NOT_SHOW_AGAIN, true)
          .apply()
        finish()
      }
    });
    Logger.info(UPDATE_ACTIVITY_TAG, "onCreate");
  }

  override fun onDestroy() {
    super.onDestroy()
    Logger.info(UPDATE_ACTIVITY_TAG, "onDestroy")
  }

  override fun onResume() {
    super.onResume()

    ElnoRelApplication.getTracker().setCurrentScreen(this, "App should update screen", null)
  }

  companion object UpdateChecker {

    private const val UPDATE_ACTIVITY_TAG = "UpdateActivity"
    private const val UPDATE_TYPE_BUNDLE_PARAM = "type"
    private const val PACKAGE_NAME = "com.elnorel.elnorel"
    private const val UPDATE_DO_NOT_SHOW_AGAIN = "update_do_not_show_again"
    private const val FIRE_REMOTE_CONFIG_PARAM_TYPE = "android_update_type"
    private const val PREF_PUSH_REMOTE_CONFIG_TO_FETCH = "push_remote_config_to_fetch"

    /**
     * Starts an asynchronous fetch, and FetchSuccessListener handles a successful result. The
     * defaults map gives the parameter "none", which isCriticalUpdate matches to no update type.
     */
    fun initRemoteConfig(context: Context) {
      val fireRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
      // 12 hours, which is 43200 seconds, used as the normal cache age for fetch.
      val cacheExpiration: Long = TimeUnit.HOURS.toSeconds(12)

      fireRemoteConfig.u(FirebaseRemoteConfigSettings.Builder().e(cacheExpiration).c())
      val defaultsConfigMap: MutableMap<String, Any> = HashMap()
      defaultsConfigMap.put(FIRE_REMOTE_CONFIG_PARAM_TYPE, "none")
      fireRemoteConfig.v(defaultsConfigMap)
      // A pushed config request skips the cache and fetches right away
      fireRemoteConfig.fetch(if (AppPreferences.Prefs.getBoolean(PREF_PUSH_REMOTE_CONFIG_TO_FETCH, false)) 0L else cacheExpiration)
              .addOnSuccessListener(FetchSuccessListener(fireRemoteConfig));
    }

    /**
     * Runs after a successful fetch. It clears the pushed-fetch flag so later fetches use the
     * cache again, then re-checks the update type against TabActivity if that activity is still
     * alive; the Boolean result is not used.
     */
    class FetchSuccessListener(private val remoteConfig: FirebaseRemoteConfig) : OnSuccessListener<Void> {
      override fun onSuccess(v: Void?) {
        remoteConfig.b();
        val updateType: String = remoteConfig.getString(FIRE_REMOTE_CONFIG_PARAM_TYPE)
        Logger.info(UPDATE_ACTIVITY_TAG + "/initRemoteConfig:", "OnSuccessListener: $updateType")
        AppPreferences.Prefs.putBoolean(PREF_PUSH_REMOTE_CONFIG_TO_FETCH, false)
        val mainActivity = TabActivity.getInstance()
        if (mainActivity != null && !mainActivity.isFinishing) {
          isCriticalUpdate(mainActivity)
        }
      }
    }

    /**
     * Returns true only for CRITICAL, even when no screen is opened because SIP is not running or
     * the context is not an Activity. REGULAR and unknown values return false. For example,
     * "critical" uppercases to CRITICAL, while the default "none" becomes NONE, valueOf throws,
     * and the result is false.
     */
    fun isCriticalUpdate(context: Context): Boolean {
      // While this flag is set in the default preferences, the stored remote value is not acted on
      // and nothing is shown.
      return if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PUSH_REMOTE_CONFIG_TO_FETCH, false)) {
        Logger.info(UPDATE_ACTIVITY_TAG + "/initRemoteConfig:", "isCriticalUpdate: App just updated, waiting to fetch config updates");
        false
      } else {
        val updateType: String = FirebaseRemoteConfig.getInstance().getString(FIRE_REMOTE_CONFIG_PARAM_TYPE)
        Logger.info(UPDATE_ACTIVITY_TAG + "/initRemoteConfig:", "isCriticalUpdate: $updateType")
        val updateTypeEnum: UpdateType
        try {
          updateTypeEnum = UpdateType.valueOf(updateType.uppercase());
        } catch (e: IllegalArgumentException) { return false }

        val intent: Intent = Intent(context, UpdateActivity::class.java)
        intent.putExtra(UPDATE_TYPE_BUNDLE_PARAM, updateTypeEnum.toString())
        when(updateTypeEnum) {
          UpdateType.CRITICAL -> {
            // A new, cleared task leaves the update screen as the only activity and drops whatever
            // the caller had on its stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (SipInitializer.isRunning()) {
              val activity = context as? Activity?
              val isActivity: Boolean = context is Activity
              activity?.startActivity(intent)
              // The service is stopped after the screen is started, and the caller is finished
              // unless it is already finishing.
              context.stopService(
                      Intent(Intent.ACTION_MAIN).setClass(context, AppService::class.java)
              )
              if (isActivity) {
                val act: Activity = context as Activity
                if (!(act as Activity).isFinishing) {
                  (act as Activity).finish()
                }
              }
            }
            return true
          }
          UpdateType.REGULAR -> {
            val showThisAgain: Boolean = PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean(UPDATE_DO_NOT_SHOW_AGAIN, false)
            // showThisAgain holds the "no thanks" flag, so a regular update is offered only until
            // the user has declined it once.
            if (!showThisAgain) {
              if (SipInitializer.isRunning()) {
                val activity = context as? Activity?
                activity?.startActivity(intent)
              }
              return false
            }
          }
        }
        return false
      }
    }
  }
}
