/*
 * Shows three switches for message notifications (push, email, SMS), seeded from the current
 * tenant's message preferences, and saves the chosen set through the view model when the confirm
 * action is tapped. Tapping a row toggles its switch. The confirm button builds a summary string
 * from the switch states, keeps it in the summary field, and asks the view model to update
 * preferences. The view model's result LiveData drives a non-cancelable progress dialog. Only on
 * success is the summary written to both preference stores before the activity finishes with
 * RESULT_OK.
 */
package com.elnorel.elnorel.feature.legacy.preferences.notifications.messages.ui

import app.notifications.NotificationsMessagesViewModel
import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import app.databinding.NotificationsMessagesBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum
import com.fullstory.FS
import app.support.DimensionUtils
import app.support.Logger2
import app.support.PreferenceStore
import app.support.TenantHolder
import app.support.toggleSwitch
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationsMessagesActivity :
    BaseActivity(ScreenId.CHANGE_MESSAGES_NOTIFICATIONS) {

    private val viewModel: NotificationsMessagesViewModel by viewModel()

    private var binding: NotificationsMessagesBinding? = null
    /**
     * Non-null accessor: it throws NullPointerException if read before onCreate sets binding or
     * after onDestroy clears it.
     */
    private val getBinding: NotificationsMessagesBinding
        get() = binding!!

    // Summary text stored in preferences once the update succeeds
    private var summary = ""

    // Loading dialog shown while an update is in progress
    private var loadingDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationsMessagesBinding.inflate(layoutInflater)
        setContentView(getBinding.root)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        // The whole row is the click target, so a tap anywhere on the row flips that row's switch.
        getBinding.appNotificationsLayout.setOnClickListener { onPushSwitchClick(this, it) }
        getBinding.emailsLayout.setOnClickListener { onEmailSwitchClick(this, it) }
        getBinding.smsAlertsLayout.setOnClickListener { onSmsSwitchClick(this, it) }

        // The dialog is kept in loadingDialog so onDestroy can dismiss it. It cannot be cancelled,
        // so the user cannot back out while an update is pending.
        val progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.notifications_messages_activity_loading))
            setCancelable(false)
        }.also { loadingDialog = it }

        // The observer is bound to this activity's lifecycle, so results are only delivered while
        // the screen is active.
        viewModel.resultLiveData.observe(this) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> progressDialog.show()
                Resource.Status.SUCCESS -> {
                    progressDialog.dismiss()
                    setResult(Activity.RESULT_OK)
                    // The same summary is stored under one key in PreferenceStore and in default
                    // SharedPreferences. commit() writes synchronously, so the value is persisted
                    // before finish().
                    PreferenceStore.putString("pref_messages_notifications", summary)
                    PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putString("pref_messages_notifications", summary)
                        .commit()
                    finish()
                }
                // An error only hides the dialog. The switches keep their state, so confirm can be
                // tapped again.
                Resource.Status.ERROR -> progressDialog.dismiss()
                else -> {}
            }
        }

        // The tenant or any link in the preference chain may be null. In that case each switch
        // defaults to off.
        val tenant = TenantHolder.getCurrentTenant()

        // Each switch reflects membership in the tenant's message list. For example,
        // [NOTIFICATION, SMS] turns push and SMS on and leaves email off.
        getBinding.appNotificationsSwitch.isChecked = tenant?.notificationPreference?.notificationPreferenceFragment?.message?.contains(
            TenantNotificationPreferenceEnum.NOTIFICATION
        ) ?: false
        getBinding.emailsSwitch.isChecked = tenant?.notificationPreference?.notificationPreferenceFragment?.message?.contains(
            TenantNotificationPreferenceEnum.EMAIL
        ) ?: false
        getBinding.smsAlertsSwitch.isChecked = tenant?.notificationPreference?.notificationPreferenceFragment?.message?.contains(
            TenantNotificationPreferenceEnum.SMS
        ) ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)
        // The first item of the confirm menu gets a custom ImageButton as its action view. Its
        // clicks therefore go to onConfirmClick, not onOptionsItemSelected.
        menu.getItem(0)?.apply {
            ImageButton(this@NotificationsMessagesActivity).apply {
                FS.Resources_setImageResource(this, R.drawable.bt_check_selector)
                setBackgroundResource(R.drawable.bg_selector)
                val paddingY = DimensionUtils.toPixels(this@NotificationsMessagesActivity, 30)
                val paddingX = DimensionUtils.toPixels(this@NotificationsMessagesActivity, 15)
                setPadding(paddingX, paddingY, paddingX, paddingY)
                setOnClickListener { onConfirmClick(this@NotificationsMessagesActivity, it) }
                actionView = this
            }
        }
        return true
    }

    /**
     * The dialog is dismissed before the activity is torn down so its window does not outlive the
     * activity. The binding is cleared last.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The close icon finishes without saving and without setting a result.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * These handlers take the activity explicitly and ignore the clicked view.
     */
    companion object {
        private fun onPushSwitchClick(activity: NotificationsMessagesActivity, v: View) {
            toggleSwitch(activity.getBinding.appNotificationsSwitch)
        }

        private fun onEmailSwitchClick(activity: NotificationsMessagesActivity, v: View) {
            toggleSwitch(activity.getBinding.emailsSwitch)
        }

        private fun onSmsSwitchClick(activity: NotificationsMessagesActivity, v: View) {
            toggleSwitch(activity.getBinding.smsAlertsSwitch)
        }

        /**
         * Reads all three switches once, so the log, the summary and the update request all use
         * the same snapshot.
         */
        private fun onConfirmClick(activity: NotificationsMessagesActivity, v: View) {
            Logger2.info(
                "notificationsMessagesActivity/onClick",
                "confirm. Push ${activity.getBinding.appNotificationsSwitch.isChecked}. Email ${activity.getBinding.emailsSwitch.isChecked}. Sms ${activity.getBinding.smsAlertsSwitch.isChecked}"
            )
            val push = activity.getBinding.appNotificationsSwitch.isChecked
            val email = activity.getBinding.emailsSwitch.isChecked
            val sms = activity.getBinding.smsAlertsSwitch.isChecked

            activity.run {
                // Any two or more enabled switches map to the mixed summary, exactly one maps to
                // its own string, and none maps to off. For example, push=true, email=false,
                // sms=true matches the first branch and gives mixed.
                summary = when {
                    (email && sms) || (push && email) || (push && sms) -> {
                        getString(R.string.notifications_messages_activity_summary_mixed)
                    }
                    push -> {
                        getString(R.string.notifications_messages_activity_summary_push)
                    }
                    email -> {
                        getString(R.string.notifications_messages_activity_summary_email)
                    }
                    sms -> {
                        getString(R.string.notifications_messages_activity_summary_sms)
                    }
                    else -> {
                        getString(R.string.notifications_messages_activity_summary_off)
                    }
                }

                // summary must be assigned before this request, because the SUCCESS branch of the
                // observer reads it.
                viewModel.updatePreferences(
                    push = push,
                    email = email,
                    sms = sms,
                )
                // Logging happens right after the update request is issued, before its result
                // arrives.
                viewModel.logNotificationsChanged()
            }
        }
    }
}
