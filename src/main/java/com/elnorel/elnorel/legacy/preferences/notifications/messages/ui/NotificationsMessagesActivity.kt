/*
 * Lets the user turn push, email and SMS message notifications on or off for the selected unit and
 * submits the choice through NotificationsMessagesViewModel. onCreate restores the saved summary,
 * makes each row tap toggle its switch, starts observing the view model's resource and seeds the
 * switches from the unit's stored preferences. The confirm button built in onCreateOptionsMenu
 * reads the switches, computes a summary label, then calls setNotifications and submit. When the
 * resource reports success, the summary is written to preferences and the screen finishes with
 * RESULT_OK. An error only closes the progress dialog.
 */
package com.elnorel.elnorel.legacy.preferences.notifications.messages.ui

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.NetworkUtils
import com.elnorel.elnorel.utils.SharedPrefUtils
import javax.inject.Inject
import l3.AccountTypeProvider
import app.notifications.NotificationsMessagesViewModel

@StabilityInferred(parameters = 0)
class NotificationsMessagesActivity : BaseActivity() {

    // Dependency Injection
    @Inject
    lateinit var vmFactory: NotificationsMessagesViewModel.ViewModelFactory

    /**
     * Injection runs inside this initializer, so vmFactory is filled only on the first read of
     * viewModel. Reading vmFactory before that would hit an uninitialized lateinit property.
     */
    private val viewModel: NotificationsMessagesViewModel by lazy {
        AccountTypeProvider.getInstance().getComponent().inject(this)
        return@lazy ViewModelProviders.of(this, vmFactory).get(NotificationsMessagesViewModel::class.java)
    }

    /**
     * Set by the confirm button's listener and kept across recreation. The SUCCESS branch stores whatever this holds,
     * and it stays empty until confirm is tapped.
     */
    private var summary = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a fresh start there is no saved value, so the initial empty string stays.
        summary = savedInstanceState?.getString("summary") ?: summary

        setContentView(R.layout.notifications_messages_activity)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        // Tapping anywhere on a row hands that row's switch to KeyboardUtils.toggle; the email and
        // SMS rows below are wired the same way.
        findViewById<LinearLayout>(R.id.push_layout)?.setOnClickListener { KeyboardUtils.toggle(findViewById<Switch>(R.id.push_switch)) }

        findViewById<LinearLayout>(R.id.email_layout)?.setOnClickListener {
            KeyboardUtils.toggle(findViewById<Switch>(R.id.email_switch))
        }
        findViewById<LinearLayout>(R.id.sms_layout)?.setOnClickListener { KeyboardUtils.toggle(findViewById<Switch>(R.id.sms_switch)) }

        // The dialog is not cancelable, so the user cannot dismiss it while the request runs; only
        // the SUCCESS or ERROR branch below closes it.
        val dialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.notifications_messages_activity_loading))
            setCancelable(false)
        }

        // The observer is registered with this activity as lifecycle owner, and any status other
        // than the three handled ones is ignored.
        viewModel.resource.observe(this) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> dialog.show()
                Resource.Status.SUCCESS -> {
                    dialog.dismiss()
                    setResult(Activity.RESULT_OK)

                    // The same key is written to two stores. commit() writes the default
                    // preferences synchronously, so the value is saved before finish() closes the
                    // screen.
                    SharedPrefUtils.putString("pref_messages_notifications", summary)
                    PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .edit()
                        .putString("pref_messages_notifications", summary)
                        .commit()

                    finish()
                }
                // On error the screen stays open with the switches as the user left them, so
                // confirm can be tapped again.
                Resource.Status.ERROR -> {
                    dialog.dismiss()
                }
                else -> {
                }
            }
        }

        // Each switch falls back to off when there is no selected unit or the unit has no messages
        // preferences.
        val selectedUnit = User.getSelectedUnit()

        findViewById<Switch>(R.id.push_switch)?.apply {
            isChecked = selectedUnit?.preferences?.messages?.push ?: false
        }

        findViewById<Switch>(R.id.email_switch)?.apply {
            isChecked = selectedUnit?.preferences?.messages?.email ?: false
        }

        findViewById<Switch>(R.id.sms_switch)?.apply {
            isChecked = selectedUnit?.preferences?.messages?.sms ?: false
        }

        AnalyticsTracker2.logEvent(this, "Change Messages Notifications")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the computed summary across recreation, so a success that arrives afterwards still
        // stores it.
        outState.putString("summary", summary)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)
        // The first menu item gets a custom ImageButton as its action view, so taps reach the
        // listener below instead of onOptionsItemSelected.
        menu.getItem(0)?.apply {

            actionView = ImageButton(this@NotificationsMessagesActivity).apply {

                setImageResource(R.drawable.bt_check_selector)
                setBackgroundResource(R.drawable.bg_selector)

                val paddingHeight = NetworkUtils.dpToPx(this@NotificationsMessagesActivity, 30)
                val paddingWidth = NetworkUtils.dpToPx(this@NotificationsMessagesActivity, 15)

                // setPadding takes left, top, right and bottom, so 15 dp goes on the sides and 30
                // dp above and below.
                setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight)

                setOnClickListener {

                    val push = this@NotificationsMessagesActivity.findViewById<Switch>(R.id.push_switch)?.isChecked ?: false
                    val email = this@NotificationsMessagesActivity.findViewById<Switch>(R.id.email_switch)?.isChecked ?: false
                    val sms = this@NotificationsMessagesActivity.findViewById<Switch>(R.id.sms_switch)?.isChecked ?: false

                    Logger2.info("notificationsMessagesActivity/onClick", "confirm. Push $push. Email $email. Sms $sms")

                    // Two or more enabled channels map to the mixed label, exactly one maps to its
                    // own label, and none maps to off. For example, push on, email off and SMS on
                    // gives mixed.
                    summary = when {
                        push && email && sms -> getString(R.string.notifications_messages_activity_summary_mixed)
                        push && email -> getString(R.string.notifications_messages_activity_summary_mixed)
                        push && sms -> getString(R.string.notifications_messages_activity_summary_mixed)
                        email && sms -> getString(R.string.notifications_messages_activity_summary_mixed)
                        push -> getString(R.string.notifications_messages_activity_summary_push)
                        email -> getString(R.string.notifications_messages_activity_summary_email)
                        sms -> getString(R.string.notifications_messages_activity_summary_sms)
                        else -> getString(R.string.notifications_messages_activity_summary_off)
                    }

                    // The summary has already been assigned above when submit is called, so it is
                    // ready when the observer reaches the SUCCESS branch.
                    viewModel.setNotifications(push, email, sms)
                    viewModel.submit()
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The close icon finishes without calling setResult, so the caller gets the default
            // RESULT_CANCELED and no summary is stored.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
