/*
 * Full-screen reminder that offers to turn off email notifications or to dismiss the reminder.
 * Callers go through Launcher.launch, which starts the screen only when EmailReminderChecker says
 * the reminder should show. leaveClicked and turnOffClicked take a View, matching the signature
 * that android:onClick handlers use. Leaving tells the view model to dismiss the reminder and then
 * closes the screen. Turning off shows a progress dialog while the view model works, then closes
 * on success or shows a toast on error.
 */
package com.elnorel.elnorel.preferences.reminder.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.ui.BaseActivity
import com.elnorel.elnorel.preferences.reminder.callback.TurnOffCallback
import com.elnorel.elnorel.preferences.reminder.di.component.DaggerEmailReminderComponent
import com.elnorel.elnorel.preferences.reminder.model.EmailReminderViewModel
import com.elnorel.elnorel.preferences.reminder.utils.EmailReminderChecker
import kotlinx.android.synthetic.main.activity_email_reminder.*
import javax.inject.Inject

class EmailReminderActivity : BaseActivity() {

    @Inject
    lateinit var vmFactory: EmailReminderViewModel.Factory

    /**
     * Dagger injection happens on first access, so vmFactory is filled in before the ViewModel is
     * requested.
     */
    private val viewModel: EmailReminderViewModel by lazy {
        DaggerEmailReminderComponent.builder()
            .build()
            .inject(this)

        ViewModelProviders.of(this, vmFactory)
            .get(EmailReminderViewModel::class.java)
    }

    companion object Launcher {
        /**
         * Launch [EmailReminderActivity] if the reminder is activated.
         * Return true if EmailReminderActivity was launched, false if not.
         */
        fun launch(activity: Activity): Boolean {
            // The Boolean result tells the caller whether the reminder screen was started.
            if (EmailReminderChecker.shouldShowReminder()) {
                activity.startActivity(Intent(activity, EmailReminderActivity::class.java))
                return true
            } else {
                return false
            }
        }
    }

    private fun setupStatusBar() {
        // statusBarColor only exists from Lollipop on, and it only takes effect when the window
        // draws its own system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = ContextCompat.getColor(this@EmailReminderActivity, R.color.black_50)
            }
        }
    }

    fun leaveClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.dismissReminder()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_reminder)

        setupStatusBar()

        // Before Lollipop the content is not laid out under the status bar, so the spacer view is
        // hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            status_bar_padding?.visibility = View.GONE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // These flags lay the content out behind the status bar, which is why
            // status_bar_padding stays visible on these versions.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }
    }

    override fun onResume() {
        super.onResume()
        trackScreen("Email notifications reminder")
    }

    fun turnOffClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val savingDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.activity_reminder_email_loading))
        }

        // The check comes after the dialog is built but before it is shown, so no dialog is shown
        // for a screen that is already closing.
        if (isFinishing) return
        savingDialog.show()

        viewModel.turnOffEmailNotifications(object : TurnOffCallback {
            override fun onComplete() {
                // The callback can arrive after the screen has started closing, so the dialog and
                // finish() are only touched while it is still active.
                if (!isFinishing) {
                    savingDialog.dismiss()
                    finish()
                }
            }

            // On error the screen stays open with the dialog hidden, so the user can try again or
            // leave.
            override fun onError(throwable: Throwable) {
                if (!isFinishing) {
                    savingDialog.dismiss()
                    Toast.makeText(
                        this@EmailReminderActivity,
                        R.string.check_internet,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }
}
