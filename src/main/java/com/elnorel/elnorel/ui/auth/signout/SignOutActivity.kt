package com.elnorel.elnorel.ui.auth.signout

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import logging3.AppLogger
import di.DaggerComponent
import javax.inject.Inject

class SignOutActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: SignOutViewModel.Factory

    private val viewModel: SignOutViewModel by viewModels { viewModelFactory }

    private var signOutDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before observeViewModel, because the viewModels delegate reads the lateinit
        // factory on first access and would throw if nothing had been injected yet.
        injectDependencies()
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the dialog is shown again when the activity comes
        // back to the foreground and it is not already showing.
        if (signOutDialog?.isShowing != true) {
            showSignOutDialog()
        }
    }

    override fun onDestroy() {
        signOutDialog?.dismiss()
        signOutDialog = null
        super.onDestroy()
    }

    // Builds the activity component on top of the application component and injects this activity.
    private fun injectDependencies() {
        val appComponent = (application as ElnoRelApplication).appComponent
        DaggerComponent.builder().appComponent(appComponent).build().inject(this)
    }

    private fun observeViewModel() {
        viewModel.signOutResult.observe(this) { result ->
            if (result?.getContentIfNotHandled() == true) {
                finish()
            }
        }
    }

    private fun showSignOutDialog() = AlertDialog.Builder(this)
        .setCancelable(true)
        .setMessage(R.string.account_preferences_logout_message)
        .setPositiveButton(R.string.account_preferences_sign_out, ::onSignOutClicked)
        .setNegativeButton(R.string.account_preferences_cancel, ::onCancelClicked)
        .create()
        .also { signOutDialog = it }
        .show()

    private fun onSignOutClicked(dialog: DialogInterface, which: Int) {
        AppLogger.info("AccountFragment/onClick:", "logout")
        viewModel.signOut()
        dialog.dismiss()
        // The activity finishes once the sign-out result arrives, so its scope is not cancelled
        // while the sign-out runs.
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        finish()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SignOutActivity::class.java)
            // CLEAR_TOP reuses an instance already in the task and clears the activities above it,
            // instead of stacking another.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
