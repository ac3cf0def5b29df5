/*
 * Lets the user choose whether door-open notifications arrive by push, by email, both or neither.
 * On creation, the two switches are set from the current tenant's stored preferences, and tapping
 * a row toggles its switch. Confirming from the action bar builds a summary string, asks the view
 * model to update the preferences and tracks the change. The view model's result LiveData then
 * drives a non-cancelable progress dialog; on success it saves the summary to PreferenceStore,
 * sets RESULT_OK and closes.
 */
package com.elnorel.elnorel.feature.legacy.preferences.notifications.dooropen.ui

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import app.databinding.NotificationsDoorOpenBinding
import app.notification.viewmodel.NotificationsDoorOpenViewModel
import app.support.Logger2
import app.support.PreferenceStore
import app.support.TenantHolder
import app.support.DimensionUtils.dpToPx
import app.support.toggleSwitch
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum
import com.fullstory.FS
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationsDoorOpenActivity : BaseActivity(ScreenId.CHANGE_DOOR_OPEN_NOTIFICATIONS) {
    private var binding: NotificationsDoorOpenBinding? = null
    /**
     * Text describing the chosen channels; it is kept across recreation so it is still there when
     * a success result arrives.
     */
    private var summary = ""
    private var progressDialog: ProgressDialog? = null
    private val viewModel: NotificationsDoorOpenViewModel by viewModel()
    private val requireBinding: NotificationsDoorOpenBinding
        get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the summary after recreation; a fresh start keeps the empty default.
        summary = savedInstanceState?.getString(STATE_SUMMARY) ?: summary

        binding = NotificationsDoorOpenBinding.inflate(layoutInflater)
        setContentView(requireBinding.root)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.icon_close)

        requireBinding.appNotificationsLayout.setOnClickListener(::onPushHelpClicked)
        requireBinding.emailsLayout.setOnClickListener(::onEmailHelpClicked)

        val dialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.notifications_door_open_activity_loading))
            setCancelable(false)
        }

        progressDialog = dialog
        // Registering with this activity as owner ties the observer to its lifecycle, so results
        // stop arriving once it is destroyed.
        viewModel.result.observe(this) { handleLoadState(dialog, it) }

        // Runs on every onCreate, so after recreation the switches are set again from the tenant,
        // not from their last on-screen state.
        restoreSwitchStates()
    }

    override fun onDestroy() {
        // The dialog is dismissed before destruction so that no window stays attached to a
        // finished activity.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_SUMMARY, summary)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)

        // The first item gets a custom ImageButton as its action view, so taps reach
        // onConfirmClicked and not onOptionsItemSelected.
        menu.getItem(0)?.let { item ->
            val btn = ImageButton(this)
            FS.Resources_setImageResource(btn, R.drawable.bt_check_selector)
            btn.setBackgroundResource(R.drawable.bg_selector)
            // This gives 30 dp vertical and 15 dp horizontal padding, converted to pixels for this
            // context.
            val vPadding = dpToPx(this, 30)
            val hPadding = dpToPx(this, 15)
            btn.setPadding(hPadding, vPadding, hPadding, vPadding)

            btn.setOnClickListener(::onConfirmClicked)
            item.actionView = btn
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close icon finishes without setting a result or saving anything.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onPushHelpClicked(view: View) = toggleSwitch(requireBinding.appNotificationsSwitch)

    private fun onEmailHelpClicked(view: View) = toggleSwitch(requireBinding.emailsSwitch)

    private fun onConfirmClicked(view: View) {
        val isPushOn = requireBinding.appNotificationsSwitch.isChecked
        val isEmailOn = requireBinding.emailsSwitch.isChecked
        Logger2.info(
            "notificationsDoorOpenActivity/onClick",
            "confirm. Push $isPushOn. Email $isEmailOn.",
        )
        // The summary is set before the request starts so the SUCCESS branch can store it; e.g.
        // push on with email off picks the push-only text.
        summary = when {
            isPushOn && isEmailOn -> {
                getString(R.string.notifications_door_open_activity_summary_mixed)
            }
            isPushOn -> getString(R.string.notifications_door_open_activity_summary_push)
            isEmailOn -> getString(R.string.notifications_door_open_activity_summary_email)
            else -> getString(R.string.notifications_door_open_activity_summary_off)
        }
        // The update and the analytics event both run on every confirm, whatever the outcome of
        // the request.
        viewModel.updateDoorOpenPreferences(isPushOn, isEmailOn)
        viewModel.trackNotificationsOpenDoorChanged()
    }

    private fun handleLoadState(dialog: ProgressDialog, result: Resource<*>) {
        when (result.status) {
            // LOADING shows the dialog; setCancelable(false) keeps the user from dismissing it
            // with back.
            Resource.Status.LOADING -> dialog.show()
            Resource.Status.SUCCESS -> {
                dialog.dismiss()
                setResult(RESULT_OK)
                PreferenceStore.putString(
                    "pref_door_open_notifications",
                    summary,
                )
                finish()
            }
            // On error the dialog closes and the screen stays open with the switches unchanged, so
            // the user can confirm again.
            Resource.Status.ERROR -> {
                dialog.dismiss()
            }
            else -> {}
        }
    }

    private fun restoreSwitchStates() {
        // With no current tenant, both switches keep their layout defaults.
        TenantHolder.getCurrentTenant()?.let { tenant ->
            val doorOpenPreferences = tenant
                .notificationPreference
                ?.notificationPreferenceFragment
                ?.doorOpen

            // A missing preference fragment or door-open list gives null, which the == true check
            // turns into false.
            val isPushOn = doorOpenPreferences
                ?.contains(TenantNotificationPreferenceEnum.NOTIFICATION) == true
            requireBinding.appNotificationsSwitch.isChecked = isPushOn

            val isEmailOn = doorOpenPreferences
                ?.contains(TenantNotificationPreferenceEnum.EMAIL) == true
            requireBinding.emailsSwitch.isChecked = isEmailOn
        }
    }

    companion object {
        private const val STATE_SUMMARY = "summary"
    }
}
