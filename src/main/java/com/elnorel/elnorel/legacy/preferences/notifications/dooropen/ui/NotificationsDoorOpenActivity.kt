/*
 * Lets the user turn door-open notifications on or off by push and by email for the selected unit.
 * onCreate sets the two switches from the unit's stored preferences and observes the view model's
 * status. The check button built in onCreateOptionsMenu reads the switches, works out a summary
 * text, then asks the view model to update and save. When the status becomes SUCCESS, the summary
 * goes to shared preferences under "pref_door_open_notifications", RESULT_OK is set and the screen
 * closes. summary is kept in the saved-instance bundle so it survives recreation between confirm
 * and SUCCESS.
 */
package com.elnorel.elnorel.legacy.preferences.notifications.dooropen.ui

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.utils.DimensionUtils
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.SharedPrefUtils
import com.elnorel.elnorel.utils.AnalyticsTracker2
import ids.ViewIds
import dooropendi.DoorOpenInjectionHolder
import app.notification.viewmodel.NotificationsDoorOpenViewModel
import javax.inject.Inject

class NotificationsDoorOpenActivity : BaseActivity() {

    companion object {
        private const val NOTIFICATIONS_DOOR_OPEN_ACTIVITY : String = "notificationsDoorOpenActivity"
        private const val STATE_SUMMARY : String = "summary"
    }

    @Inject
    lateinit var vmFactory: NotificationsDoorOpenViewModel.Factory

    /**
     * Set by the confirm button and written out only on SUCCESS.
     */
    private var summary: String = ""

    private val viewModel : NotificationsDoorOpenViewModel by lazy {
        DoorOpenInjectionHolder.get().component().inject(this)
        ViewModelProviders.of(this, vmFactory).get(NotificationsDoorOpenViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved state, or no entry under STATE_SUMMARY, summary keeps its current empty
        // value.
        summary = savedInstanceState?.getString(STATE_SUMMARY, summary) ?: summary

        setContentView(R.layout.notifications_door_open_activity)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        // Tapping a row toggles its switch
        findViewById<LinearLayout>(ViewIds.layoutPush)?.setOnClickListener { view -> KeyboardUtils.toggle(findViewById<Switch>(ViewIds.switchPush)) }
        findViewById<LinearLayout>(ViewIds.layoutEmail)?.setOnClickListener { view -> KeyboardUtils.toggle(findViewById<Switch>(ViewIds.switchEmail)) }

        // Cannot be cancelled, so the user cannot dismiss it while a save is LOADING; only ERROR
        // or SUCCESS dismiss it.
        val progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.notifications_door_open_activity_loading))
            setCancelable(false)
        }

        viewModel.getStatus().observe(this, Observer { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> progressDialog.show()
                // On ERROR the screen stays open with the switches unchanged, so confirm can be
                // pressed again.
                Resource.Status.ERROR -> progressDialog.dismiss()
                Resource.Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK)

                    SharedPrefUtils.putString("pref_door_open_notifications", summary)
                    finish()
                }
                else -> {
                }
            }
        })

        // With no selected unit, both switches keep their layout state; a missing preferences or
        // doorOpens object leaves that switch unchecked.
        User.getSelectedUnit()?.let { unit ->
            findViewById<Switch>(ViewIds.switchPush)?.let {
                it.isChecked = unit.preferences?.doorOpens?.push ?: false
            }

            findViewById<Switch>(ViewIds.switchEmail)?.let {
                it.isChecked = unit.preferences?.doorOpens?.email ?: false
            }
        }

        AnalyticsTracker2.trackScreen(this, "Change Door Open Notifications")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.confirm, menu)

        // The first inflated item gets a custom ImageButton as its action view, so confirm taps go
        // to the button's listener and not to onOptionsItemSelected.
        val menuItem = menu.getItem(0)

        if (menuItem != null) {
            val button = ImageButton(this).apply {
                setImageResource(R.drawable.bt_check_selector)
                setBackgroundResource(R.drawable.bg_selector)
                // Gives 30 dp of vertical and 15 dp of horizontal padding, converted to pixels for
                // this screen's density.
                val v = DimensionUtils.dpToPx(this@NotificationsDoorOpenActivity, 30)
                val h = DimensionUtils.dpToPx(this@NotificationsDoorOpenActivity, 15)
                setPadding(h, v, h, v)
                setOnClickListener {
                    // A switch missing from the layout counts as off.
                    var push = false
                    var email = false
                    this@NotificationsDoorOpenActivity.findViewById<Switch>(ViewIds.switchPush)?.apply {
                        push = isChecked
                    }
                    this@NotificationsDoorOpenActivity.findViewById<Switch>(ViewIds.switchEmail)?.apply {
                        email = isChecked
                    }

                    Logger2.log("$NOTIFICATIONS_DOOR_OPEN_ACTIVITY/onClick", "confirm. Push $push. Email $email.")

                    // For example, push on and email off gives the push-only text, and both off
                    // gives the off text.
                    summary = when {
                        push && email -> getString(R.string.notifications_door_open_activity_summary_mixed)
                        push -> getString(R.string.notifications_door_open_activity_summary_push)
                        email -> getString(R.string.notifications_door_open_activity_summary_email)
                        else -> getString(R.string.notifications_door_open_activity_summary_off)
                    }

                    // updateDoorOpens runs before save so the new flags are the ones saved; the
                    // outcome arrives through getStatus.
                    viewModel.updateDoorOpens(push, email)
                    viewModel.save()
                }
            }
            menuItem.setActionView(button)
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving summary lets a SUCCESS observed after recreation still store the text chosen
        // before it.
        outState.putString(STATE_SUMMARY, summary)
    }

    /**
     * The up arrow closes the screen without saving and without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
