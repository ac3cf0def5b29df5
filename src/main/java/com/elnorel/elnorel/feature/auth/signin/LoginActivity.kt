/*
 * Runs the sign-in screen. It first gives the view model an account type, then inflates a
 * data-bound layout tied to that view model. After that it only reacts to LiveData the view model
 * exposes. Those observers turn view-model output into dialogs, snackbars, progress-bar changes
 * and external intents, and the results of those intents come back to the view model through an
 * activity result launcher. The binding is usable only from initLayout until onDestroy, and a true
 * success flag ends the flow by opening TabActivity and finishing this screen.
 */
package com.elnorel.elnorel.feature.auth.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.Button
import androidx.compose.ui.platform.ComposeView
import app.analytics.AnalyticsTracker
import auth.state.AuthState
import callsettings.CustomAlertDialog
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.auth.change_enviroment.ChangeEnvironmentFragment
import com.elnorel.elnorel.feature.auth.signup.RegisterDialog
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.legacy.auth.registration.FirstTimeUserActivity
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.fullstory.FS
import app.databinding.LoginActivityBinding
import app.camera.EnvironmentProvider
import logging3.AppLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.signin.singletons.LoginComposableSingletons
import app.ui.snackbar.SnackbarFactory
import theme.AppTheme

class LoginActivity : BaseActivity(null) {

    companion object {
        /**
         * Clearing the task makes this activity the new task root, so Back cannot return to
         * earlier screens; the account type travels as a Serializable extra that onCreate reads.
         */
        fun start(context: Context, type: AccountType) {
            val starter = Intent(context, LoginActivity::class.java)
            starter.putExtra("account_type", type)
            starter.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(starter)
        }
    }
    private var _binding: LoginActivityBinding? = null
    /**
     * Throws if read before initLayout sets the backing field or after onDestroy clears it; every
     * view access, including the observers and the result callback, relies on this window.
     */
    private val binding get() = _binding!!

    private val viewModel: LoginViewModel by viewModel()
    private val environmentService: EnvironmentProvider by inject()
    private val analytics: AnalyticsTracker by inject()
    /**
     * Assigned in onCreate after initLayout; showErrorDialog reads it, so it must be set before
     * the remember-me observer can deliver a value.
     */
    private lateinit var composeView: ComposeView

    private val snackbarManager: SnackbarFactory by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model gets the account type before the layout binds to it and before any
        // observer is attached: the one that the caller gives (a registration link's), else the
        // stored environment.
        if (savedInstanceState == null) {
            // as? yields null when the extra is absent or of another type, which selects the
            // stored environment instead.
            val type = intent.getSerializableExtra("account_type") as? AccountType ?: environmentService.getEnvironment()
            viewModel.selectAccountType(type)
        }
        initLayout()

        val showLogin = intent.getBooleanExtra("show_login", false)
        val showRegister = intent.getBooleanExtra("show_register", false)
        if (savedInstanceState != null) {
            // Recreated: the extras were already handled on the first creation.
        } else if (showLogin) {
            viewModel.startLogin2()
        } else if (showRegister) {
            viewModel.resetAuthState()
        }
        // Set after observeViewModel has attached the observers; LiveData delivers to them only
        // once the activity is started, after onCreate returns.
        composeView = binding.composeView
        analytics.trackScreen(ScreenId.WELCOME_SCREEN, LoginActivity::class.java)
        AppLogger.getInstance().logInfo("LoginActivity/OnCreate:")
    }


    private fun initLayout() {
        AppLogger.getInstance().logInfo("LoginActivity/fillActivity:")
        // Setting the lifecycle owner lets the layout's binding expressions observe the view
        // model's LiveData.
        _binding = LoginActivityBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@LoginActivity
            vm = viewModel
        }
        setContentView(binding.root)
        // Marks the whole screen as unmasked for FullStory session capture.
        FS.unmask(binding.root)
        // Called after setContentView because every observer reads views through the binding.
        observeViewModel()
    }


    override fun onDestroy() {
        // Once this is cleared, any later use of binding throws instead of touching a detached
        // view hierarchy.
        _binding = null
        super.onDestroy()
    }

    private fun launchFirstTimeUserActivity(response: String, phoneOrEmail: String, isEmail: Boolean) {
        val intent = Intent(this, FirstTimeUserActivity::class.java).apply {
            // The extra keys are read from a new FirstTimeUserActivity instance, so the receiving
            // screen must read these same properties.
            putExtra(FirstTimeUserActivity().statusExtraKey, response)
            putExtra(FirstTimeUserActivity().loginExtraKey, phoneOrEmail)
            putExtra(FirstTimeUserActivity().loginTypeExtraKey, isEmail)
        }
        startActivity(intent)
    }

    private fun openMainTabs() {
        analytics.trackScreen(ScreenId.LOGIN, LoginActivity::class.java)
        val mainIntent = Intent(this, TabActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            // Forwards the data URI this activity was started with, so a link that opened the
            // login reaches the main tabs.
            data = intent.data
        }
        startActivity(mainIntent)
        // Removes the login screen from the back stack after the main tabs open.
        finish()
    }

    private fun showChangeEnvironmentDialog() {
        val dialog = ChangeEnvironmentFragment.newInstance { type ->
            AppLogger.getInstance().logDebug("LoginActivity", "Change environment callback: $type")
            // Uses the same view-model call that onCreate uses for the initial type.
            viewModel.selectAccountType(type)
        }
        dialog.show(supportFragmentManager, "ChangeEnvironmentFragment")
    }

    private fun showErrorDialog(showDialog: Boolean) {
        // The view becomes visible even when showDialog is false, and in that case the composition
        // emits nothing.
        composeView.visibility = View.VISIBLE
        // Posting defers setContent until the view has been handled on the next main-thread
        // message.
        composeView.post {
            composeView.setContent {
                if (showDialog) {
                    AppTheme {
                        CustomAlertDialog(
                            onDismissRequest = {
                                viewModel.setRememberMe(false)
                                composeView.visibility = View.GONE
                            },
                            title = LoginComposableSingletons.wrongTimeTitleLambda,
                            text = LoginComposableSingletons.wrongTimeMessageLambda,
                            dismissButton = {
                                Button(
                                    onClick = {
                                        viewModel.setRememberMe(false)
                                        composeView.visibility = View.GONE
                                    },
                                    content = LoginComposableSingletons.dismissButtonLambda
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    private fun showRegisterDialog() {
        // The dialog calls back with the server response, the phone or email, and whether it is an
        // email, which starts FirstTimeUserActivity.
        val registerDialog = RegisterDialog.newInstance(::launchFirstTimeUserActivity)
        registerDialog.show(supportFragmentManager, "RegisterDialog")
    }

    /**
     * Registered in a property initializer, so registration happens during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                // An OK result without data is ignored.
                result.data?.let { data ->
                    viewModel.processAuthorizationResponse(data)
                }
            }
            RESULT_CANCELED -> {
                // A cancelled flow only hides the spinner; the view model is not told.
                binding.progressBar.visibility = View.GONE
            }
            else -> {
                AppLogger.getInstance().logInfo("LoginActivity", "Result: ${result.resultCode}")
            }
        }
    }

    private fun launchIntent(intent: Intent) {
        loginLauncher.launch(intent)
    }

    private fun observeViewModel() {
        // This when has no else branch, which LoginEvent being sealed with two objects allows.
        viewModel.getAuthStateView().observe(this) { event ->
            when (event) {
                is LoginEvent.ShowRegisterDialog -> showRegisterDialog()
                is LoginEvent.ShowEnvironmentDialog -> showChangeEnvironmentDialog()
            }
        }

        viewModel.getErrorEvent().observe(this) { error ->
            val message = error.take()
            // The spinner is hidden for every error event, even when take() yields no message and
            // no snackbar is shown.
            binding.progressBar.visibility = View.GONE
            if (message != null) {
                snackbarManager.errorSnackbar(binding.root, message).show()
            }
        }

        viewModel.getLoading().observe(this) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        viewModel.getIntentEvent().observe(this) { event ->
            event?.take()?.let(::launchIntent)
        }

        viewModel.getResultState().observe(this) { result ->
            when (result) {
                is AuthState.Success -> viewModel.setRememberMe(true)
                is AuthState.Error -> snackbarManager.errorSnackbar(binding.root, result.messageResId).show()
                is AuthState.Idle -> viewModel.postLogin2()
            }
        }

        viewModel.getRememberMe().observe(this) { showErrorDialog(it) }
        // False values are ignored; only true leaves for the main tabs.
        viewModel.getSuccessFlagView().observe(this) { if (it) openMainTabs() }
    }
}
