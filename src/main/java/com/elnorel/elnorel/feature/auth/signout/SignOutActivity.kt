/*
 * Hosts a non-cancelable sign-out confirmation dialog. Confirming asks SignOutViewModel to sign
 * out, and cancelling dismisses the dialog and finishes the activity. From onCreate the activity
 * observes the view model's result: true clears the task and opens LoginActivity, and false shows
 * the dialog again. onResume rebuilds the dialog whenever none is showing, and onDestroy dismisses
 * whichever dialog the field last held.
 */
package com.elnorel.elnorel.feature.auth.signout

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.support.SingleUseValue
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import logging3.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignOutActivity : BaseActivity(null) {

    companion object Launcher {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP means an instance already in the task is reused and the
         * activities above it are closed.
         */
        fun start(context: Context) {
            val intent = Intent(context, SignOutActivity::class.java)
                .setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            context.startActivity(intent)
        }
    }

    /**
     * Holds the most recently built dialog, which showLogoutDialog replaces on each call.
     */
    private var dialog: AlertDialog? = null

    private val viewModel by viewModel<SignOutViewModel>()

    /**
     * Nothing is finished here, because the outcome arrives later through resultLiveData.
     */
    private fun onLogoutClick(dialog: DialogInterface, which: Int) {
        AppLogger.getInstance().info("AccountFragment/onClick:", "logout")
        viewModel.signOut()
    }

    private fun onCancelClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        finish()
    }

    /**
     * Navigates when take() yields true; false shows the dialog again, so the user can retry or
     * cancel. A null holder changes nothing.
     */
    private fun handleSignOutResult(isSuccess: SingleUseValue<Boolean>?) {
        when (isSuccess?.take()) {
            true -> navigateToLogin()
            false -> showLogoutDialog()
            null -> {}
        }
    }

    private fun showLogoutDialog() {
        dialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.account_preferences_logout_message)
            .setPositiveButton(R.string.account_preferences_sign_out, ::onLogoutClick)
            .setNegativeButton(R.string.account_preferences_cancel, ::onCancelClick)
            .create()

        dialog?.show()
    }

    private fun navigateToLogin() {
        // NEW_TASK with CLEAR_TASK discards the whole current task, this activity included, so
        // Back cannot return to signed-in screens.
        val intent = Intent(this, LoginActivity::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }

        AppLogger.getInstance().info("SignOutActivity", "Starting LoginActivity after logout")
        startActivity(intent)
    }

    private fun observeSignOutResult() {
        // With this activity as owner, results are delivered only while it is started, and
        // observation ends when it is destroyed.
        viewModel.resultLiveData.observe(this, ::handleSignOutResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeSignOutResult()
    }

    /**
     * Runs on every resume, so the dialog is built and shown whenever the activity returns to the
     * foreground without one already showing.
     */
    override fun onResume() {
        super.onResume()

        if (dialog?.isShowing != true) {
            showLogoutDialog()
        }
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }
}
