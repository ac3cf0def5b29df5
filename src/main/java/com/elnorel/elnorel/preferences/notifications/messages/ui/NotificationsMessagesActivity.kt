/*
 * Screen where the user switches push, email and SMS message notifications on or off for the
 * selected unit and saves the choice. onCreate sets the three switches from User.selectedUnit and
 * starts observing the view model's saving state. The confirm button in the action bar reads the
 * switches, builds a summary string, passes the flags to the view model and asks it to save. Only
 * a SUCCESS state stores the summary in both preference stores, sets RESULT_OK and closes the
 * screen. An ERROR state only hides the dialog, so the user can try again.
 */
package com.elnorel.elnorel.preferences.notifications.messages.ui

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.Resource.Status
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.preferences.notifications.messages.di.component.DaggerNotificationsMessagesComponent
import com.elnorel.elnorel.preferences.notifications.messages.viewmodel.NotificationsMessagesViewModel
import com.elnorel.elnorel.utils.AppPreferences.Prefs
import com.elnorel.elnorel.utils.DeviceUtils
import kotlinx.android.synthetic.main.notifications_messages_activity.*
import javax.inject.Inject

class NotificationsMessagesActivity : BaseActivity() {

    @Inject
    lateinit var vmFactory: NotificationsMessagesViewModel.Factory

    /**
     * Injection runs inside the lazy block so that vmFactory is set before ViewModelProviders
     * reads it. Reading vmFactory before viewModel is first used would throw
     * UninitializedPropertyAccessException.
     */
    private val viewModel by lazy {
        DaggerNotificationsMessagesComponent.builder()
            .build().inject(this)
        ViewModelProviders.of(this, vmFactory).get(NotificationsMessagesViewModel::class.java)
    }

    /**
     * The confirm click sets this just before saving, and the SUCCESS branch reads it, so the
     * stored text matches the flags that were sent.
     */
    private var summary = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notifications_messages_activity)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.icon_close)
        }

        // Tapping anywhere on a row toggles that row's switch, not only the switch itself.
        ll_app_notifications?.setOnClickListener { DeviceUtils.toggleSwitch(switcher_app_notifications) }
        ll_emails?.setOnClickListener { DeviceUtils.toggleSwitch(switcher_emails) }
        ll_sms_alerts?.setOnClickListener { DeviceUtils.toggleSwitch(switcher_sms_alerts) }

        // Not cancelable, so the user cannot dismiss the dialog while a save is in progress.
        val savingDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.notifications_messages_activity_loading))
            setCancelable(false)
        }

        // The observer is registered in onCreate, before any save can start, so no LOADING,
        // SUCCESS or ERROR state is missed.
        viewModel.savingState().observe(this, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    savingDialog.dismiss()
                    // The result is set before finish() so the calling activity receives
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    Prefs.putString("pref_messages_notifications", summary)
                    // The same summary is also written to the default SharedPreferences. commit()
                    // writes synchronously, before finish() runs.
                    PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putString("pref_messages_notifications", summary).commit()
                    finish()
                }
                Status.LOADING -> {
                    savingDialog.show()
                }
                Status.ERROR -> {
                    savingDialog.dismiss()
                }
            }
        })

        val unit = User.selectedUnit
        // If there is no selected unit, or no preferences are loaded for it, the switch starts
        // unchecked.
        switcher_app_notifications?.isChecked = unit?.preferences?.messages?.push ?: false
        switcher_emails?.isChecked = unit?.preferences?.messages?.email ?: false
        switcher_sms_alerts?.isChecked = unit?.preferences?.messages?.sms ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)

        // The first menu item gets a custom ImageButton as its action view. Its click listener,
        // not onOptionsItemSelected, handles the confirm action.
        menu.getItem(0)?.let {
            val button = ImageButton(this)
            button.setImageResource(R.drawable.bt_check_selector)
            button.setBackgroundResource(R.drawable.bg_selector)

            // The value named margin is used as vertical padding: 30dp top and bottom, 15dp left
            // and right.
            val margin = DimensionUtils.dpToPx(this, 30)
            val padding = DimensionUtils.dpToPx(this, 15)
            button.setPadding(padding, margin, padding, margin)
            button.setOnClickListener {
                val appNotificationsActive = switcher_app_notifications?.isChecked == true
                val emailSwitchActive = switcher_emails?.isChecked == true
                val smsSwitchActive = switcher_sms_alerts?.isChecked == true

                Logger.info(
                    "notificationsMessagesActivity/onClick",
                    "confirm. Push " + appNotificationsActive + ". Email " + emailSwitchActive + ". Sms " + smsSwitchActive
                )

                // If two or more switches are on, the result is the mixed summary, and the first
                // three branches cover every such pair. Example: push on, email off, SMS on fails
                // the first two branches, matches the third and gives mixed. Push alone gives the
                // push summary, and all off gives off.
                summary = when {
                    emailSwitchActive && smsSwitchActive -> getString(
                        R.string.notifications_messages_activity_summary_mixed
                    )
                    appNotificationsActive && emailSwitchActive -> getString(
                        R.string.notifications_messages_activity_summary_mixed
                    )
                    appNotificationsActive && smsSwitchActive -> getString(
                        R.string.notifications_messages_activity_summary_mixed
                    )
                    appNotificationsActive -> getString(
                        R.string.notifications_messages_activity_summary_push
                    )
                    emailSwitchActive -> getString(R.string.notifications_messages_activity_summary_email)
                    smsSwitchActive -> getString(R.string.notifications_messages_activity_summary_sms)
                    else -> getString(R.string.notifications_messages_activity_summary_off)
                }

                viewModel.setMessagesPreferences(
                    pushEnabled = appNotificationsActive,
                    emailEnabled = emailSwitchActive,
                    smsEnabled = smsSwitchActive
                )

                // Saving happens only through this button, after the flags have been set just
                // above it.
                viewModel.savePreferences()
            }

            it.actionView = button
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            // The close icon ends the screen without saving and without setting a result.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onResume() {
        super.onResume()

        ElnoRelApplication.getAnalytics()
            .setCurrentScreen(this, "Change Messages Notifications", null)
    }
}
