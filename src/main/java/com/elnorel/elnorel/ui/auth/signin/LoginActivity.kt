/*
 * Drives sign-in. onCreate reads the account type and the flags from the launch intent, passes
 * them to LoginViewModel, inflates the layout and observes the view model's LiveData. Those events
 * open the environment chooser or register dialog, toggle the progress bar, show snackbar messages
 * and launch an auth intent through the result launcher. That intent's result goes back to the
 * view model, and a success event triggers postLogin2. When isLoginValid turns true the activity
 * opens TabActivity and finishes. Environment picks from the chooser return through
 * onEnvironmentSelected.
 */
package com.elnorel.elnorel.ui.auth.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.ui.auth.signup.RegisterDialog
import com.elnorel.elnorel.utils.AnalyticsTracker2
import logging3.AppLogger
import com.elnorel.elnorel.utils.Event
import app.databinding.LoginActivityBinding
import di.ComponentHolder
import javax.inject.Inject
import snackbar.SnackbarHelper

/**
 * This activity is presented for login.
 */
@Suppress("DEPRECATION")
class LoginActivity : AppCompatActivity(),
    EnvironmentChooserDialog.OnEnvironmentSelectedListener {

    // Dependencies ---------------------------------------------------------------------------------------
    @Inject
    lateinit var vmFactory: LoginViewModel.Factory

    /**
     * Like vmFactory, filled only when the viewModel delegate is first read. handleSnackbarMessage
     * relies on onCreate having touched viewModel first.
     */
    @Inject
    lateinit var snackbar: SnackbarHelper

    // Members --------------------------------------------------------------------------------------------
    private var binding: LoginActivityBinding? = null

    /**
     * Valid only from inflateLayout until onDestroy; outside that window it throws
     * NullPointerException.
     */
    private val requireBinding get() = binding!!

    /**
     * Registered during construction, because the Activity Result API rejects registration once
     * the activity is started.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), ::handleActivityResult
        )

    /**
     * The first read injects this activity, which sets vmFactory and snackbar, and then creates or
     * reuses the view model.
     */
    private val viewModel: LoginViewModel by lazy {
        ComponentHolder.get().get().inject(this)
        ViewModelProviders.of(this, vmFactory).get(LoginViewModel::class.java)
    }

    // Handlers -------------------------------------------------------------------------------------------
    private fun handleAuthState(event: UiNavigationEvent) {
        when (event) {
            is UiNavigationEvent.Locked -> {
                showEnvironmentChooser()
            }
            is UiNavigationEvent.Retry -> {
                showRegisterDialog()
            }
        }
    }

    private fun handleSnackbarMessage(event: Event<Int>) {
        // Yields null when the event was already consumed; the progress bar is hidden either way.
        val message: Int? = event.contentIfNotHandled
        requireBinding.progressBar.visibility = View.GONE
        if (message != null) {
            snackbar.make(requireBinding.root, message).show()
        }
    }

    private fun handleLoading(isLoading: Boolean) {
        val resId = if (isLoading) View.VISIBLE else View.GONE
        requireBinding.progressBar.visibility = resId
    }

    private fun handleLaunchIntent(event: Event<Intent>?) {
        event?.let {
            val intent = it.contentIfNotHandled
            if (intent != null) launchIntent(intent)
        }
    }

    private fun handleLoginSuccess(event: Event<Boolean>?) {
        event?.let {
            val success = it.contentIfNotHandled
            // Only a true value continues the flow; false or a consumed event does nothing.
            if (success != null && success) viewModel.postLogin2()
        }
    }

    private fun handleValidation(isValid: Boolean) {
        if (isValid) navigateToTabs()
    }

    private fun handleActivityResult(result: ActivityResult) {
        // OK without data is ignored, and result codes other than OK and canceled change nothing.
        when (result.resultCode) {
            Activity.RESULT_OK -> result.data?.let { viewModel.processAuthorizationResponse(it) }
            Activity.RESULT_CANCELED -> requireBinding.progressBar.visibility = View.GONE
        }
    }

    // Helpers --------------------------------------------------------------------------------------------
    private fun inflateLayout() {
        AppLogger.debug("LoginActivity/fillActivity:")
        binding = LoginActivityBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@LoginActivity
            // Reading viewModel here is safe, since onCreate has already created it.
            vm = viewModel
        }

        setContentView(requireBinding.root)
        // Observers are attached only after the binding exists, because every handler that touches
        // the views goes through requireBinding.
        observeViewModel()
    }

    private fun navigateToTabs() {
        val application = ElnoRelApplication.getInstance()
        // A fresh service component is created before the tabs screen starts.
        application.serviceComponent = application.appComponent.serviceComponentFactory().create()
        AnalyticsTracker2.trackScreen(
            "login", LoginActivity::class.java.simpleName
        )
        val intent = Intent(this, TabActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            // Forwards the URI this activity was launched with, so TabActivity receives the same
            // data.
            data = this@LoginActivity.intent.data
        }

        startActivity(intent)
        // finish currentActivity
        finish()
    }

    private fun showEnvironmentChooser() {
        // Passing this activity makes it the listener, so the pick reaches onEnvironmentSelected.
        val envDialog = EnvironmentChooserDialog.create(this)
        envDialog.show(supportFragmentManager, "EnvironmentChooserDialog")
    }

    private fun showRegisterDialog() {
        val registerDialog = RegisterDialog.create()
        registerDialog.show(supportFragmentManager, "RegisterDialog")
    }

    private fun launchIntent(intent: Intent) {
        resultLauncher.launch(intent)
    }

    private fun observeViewModel() {
        viewModel.navigationEvents.observe(this, ::handleAuthState)
        viewModel.errorMessage.observe(this, ::handleSnackbarMessage)
        viewModel.loading.observe(this, ::handleLoading)
        viewModel.loginIntent.observe(this, ::handleLaunchIntent)
        viewModel.authSuccess.observe(this, ::handleLoginSuccess)
        viewModel.isLoginValid.observe(this, ::handleValidation)
    }

    // Overrides ------------------------------------------------------------------------------------------
    override fun onEnvironmentSelected(accountType: AccountType) {
        // Pass UI Events to ViewModel...
        viewModel.onAccountTypeSelected(accountType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

            // Yields null when the extra is missing or is not an AccountType.
            val accountType = intent.getSerializableExtra(
                "account_type") as? AccountType

            // This is the first read of viewModel, which performs the injection. Without a type,
            // saved preferences are cleared; otherwise the given type is applied before the layout
            // is inflated.
            if (accountType == null) {
                viewModel.clearPreferences()
            } else {
                viewModel.onAccountTypeSelected(accountType)
            }

            inflateLayout()

            val shouldShowLogin =
                intent.getBooleanExtra("show_login", false)
            val shouldStartRetry =
                intent.getBooleanExtra("show_register", false)

            // show_login wins when both flags are set; with neither, no login or retry starts.
            if (shouldShowLogin) {
                viewModel.startLogin2()
            } else if (shouldStartRetry) {
                viewModel.requestRetry()
            }

        AnalyticsTracker2.trackActivity(this, "Welcome screen")
        AppLogger.debug("LoginActivity/OnCreate:")
    }

    override fun onDestroy() {
        // Dropped before super so no handler reaches stale views during teardown.
        binding = null
        super.onDestroy()
    }

    companion object {
        /**
         * Always supplies account_type, so onCreate takes the onAccountTypeSelected branch and
         * keeps preferences.
         */
        fun start(context: Context, type: AccountType) {
            val starter = Intent(context, LoginActivity::class.java).apply {
                putExtra(
                    "account_type",
                    type
                )
                // Together these flags clear the existing task, leaving LoginActivity as its only
                // activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            context.startActivity(starter)
        }
    }
}
