/*
 * Edits push and email door-open notification settings for the user's selected unit. The switches
 * start from that unit's stored preferences. The confirm button in the action bar reads them,
 * builds a readable summary, passes both flags to the view model and calls save. The activity
 * observes the view model's result. Loading shows a blocking dialog. Success stores the summary
 * under "pref_door_open_notifications", sets RESULT_OK and finishes. Error only hides the dialog,
 * so the user can confirm again. The summary is assigned before save because the success branch
 * reads it.
 */
package com.elnorel.elnorel.preferences.notifications.dooropen.ui

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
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
import com.elnorel.elnorel.Resource
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.preferences.notifications.dooropen.di.component.NotificationsDoorOpenActivitySubcomponent
import com.elnorel.elnorel.preferences.notifications.dooropen.viewmodel.NotificationsDoorOpenViewModel
import com.elnorel.elnorel.utils.AppPreferences
import com.elnorel.elnorel.utils.DeviceUtils
import kotlinx.android.synthetic.main.notifications_door_open_activity.*
import javax.inject.Inject

class NotificationsDoorOpenActivity : BaseActivity() {
    //region properties
    @Inject
    lateinit var vmFactory: NotificationsDoorOpenViewModel.ViewModelFactory

    /**
     * Set on each confirm click and persisted only when the save reports SUCCESS, so it always
     * reflects the last confirmed switch state.
     */
    private var summary = ""

    /**
     * The first access runs initDagger so the lateinit vmFactory is injected before the provider
     * uses it. Here that happens in onCreate when result() is observed.
     */
    private val viewModel: NotificationsDoorOpenViewModel by lazy {
        initDagger()
        ViewModelProviders.of(this, vmFactory).get(NotificationsDoorOpenViewModel::class.java)
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notifications_door_open_activity)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        //apply onclicks for rows
        ll_app_notifications?.setOnClickListener { DeviceUtils.toggle(switcher_app_notifications) }
        // As with the push row, a tap anywhere on the email row passes its switch to
        // DeviceUtils.toggle.
        ll_emails?.setOnClickListener { DeviceUtils.toggle(switcher_emails) }

        //initiate progress dialog
        val progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.notifications_door_open_activity_loading))
            // Back cannot dismiss the dialog while a save runs; only the SUCCESS or ERROR branch
            // closes it.
            setCancelable(false)
        }

        //subscribe to modifying notifications results
        viewModel.result().observe(this, Observer<Resource<Boolean>> {
            when(it.status){
                Resource.Status.LOADING ->{
                    progressDialog.show()
                }
                Resource.Status.SUCCESS ->{
                    progressDialog.dismiss()
                    setResult(Activity.RESULT_OK)
                    // Stores the summary for the previous screen; RESULT_OK tells the caller the
                    // change went through.
                    AppPreferences.Prefs.putString("pref_door_open_notifications",summary)
                    finish()
                }
                // The activity stays open with the switches as the user left them, so pressing
                // confirm again retries the save.
                Resource.Status.ERROR ->{
                    progressDialog.dismiss()
                }
            }
        })

        //apply settings from selected unit
        val selectedUnit = User.getSelectedUnit()
        // With no selected unit, both switches keep their layout defaults.
        selectedUnit?.let {
            // A null preferences or doorOpens yields false, so missing data shows the switch off.
            switcher_app_notifications?.isChecked = it.preferences?.doorOpens?.push == true
            switcher_emails?.isChecked = it.preferences?.doorOpens?.email == true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)
        // A custom action view does not send its clicks to onOptionsItemSelected, so the save
        // logic lives in this button's own listener.
        menu.getItem(0)?.apply {
            actionView = ImageButton(this@NotificationsDoorOpenActivity).apply {
                setImageResource(R.drawable.bt_check_selector)
                setBackgroundResource(R.drawable.bg_selector)
                // Converts 30 dp for top and bottom padding and 15 dp for the sides into pixels
                // for this device.
                val bottomInset = DimensionUtils.dpToPx(this@NotificationsDoorOpenActivity, 30)
                val sideInsets = DimensionUtils.dpToPx(this@NotificationsDoorOpenActivity, 15)
                setPadding(sideInsets, bottomInset, sideInsets, bottomInset)
                setOnClickListener {
                    val notifications = switcher_app_notifications?.isChecked == true

                    val emails = switcher_emails?.isChecked == true

                    Logger.debug("notificationsDoorOpenActivity/onClick", "confirm. Push $notifications. Email $emails.")
                    //prepare readable summary
                    summary = if (notifications && emails)
                        getString(R.string.notifications_door_open_activity_summary_mixed)
                    else if (notifications)
                        getString(R.string.notifications_door_open_activity_summary_push)
                    else if (emails)
                        getString(R.string.notifications_door_open_activity_summary_email)
                    else
                        getString(R.string.notifications_door_open_activity_summary_off)

                    //save changes
                    viewModel.setNotifications(push = notifications, email = emails)
                    // Called after setNotifications so the save sends the flags just read from the
                    // switches.
                    viewModel.save()
                }
            }
        }

        // Returning true makes the confirm menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name on every resume, including returns from other screens.
        ElnoRelApplication.analytics().setCurrentScreen(this, "Change Door Open Notifications", null)
    }

    private fun initDagger() = NotificationsDoorOpenActivitySubcomponent.builder().build().inject(this)
}
