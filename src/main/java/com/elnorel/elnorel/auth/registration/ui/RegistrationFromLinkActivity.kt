/*
 * Lets a user who opened an invitation link set a password and register, then reports the outcome.
 * onCreate sends users who are already registered to TabActivity; otherwise it sets up the status
 * bar, the terms text, the Next button and the password watchers. The watchers check each
 * keystroke against the view model and enable Next only when the length, rule and match checks all
 * pass. next() repeats the checks, rebuilds the invite URL from the intent data and calls the view
 * model's register inside a coroutine tied to the activity's Job. The callback dismisses the
 * progress dialog and shows either a success dialog or an error toast chosen by the result or the
 * exception type.
 */
package com.elnorel.elnorel.auth.registration.ui

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Callbacks
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.TabActivity
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.auth.registration.data.LinkExpiredException
import com.elnorel.elnorel.auth.registration.di.component.RegistrationComponent
import com.elnorel.elnorel.auth.registration.viewmodel.RegistrationFromLinkViewModel
import com.elnorel.elnorel.auth.registration.ui.injection.RegistrationInjector
import com.elnorel.elnorel.utils.DeviceUtils
import com.elnorel.elnorel.utils.ScrollHelper
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.net.URL
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class RegistrationFromLinkActivity : BaseActivity(), CoroutineScope {
    /**
     * Parent of every coroutine launched here; it is cancelled in onDestroy, so pending
     * registration coroutines stop with the activity.
     */
    private val job = Job()

    /**
     * launch in next() uses this context, so its block starts on the main dispatcher as a child of
     * job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    //Injectable Dagger-injection vars
    @Inject
    lateinit var vmFactory: RegistrationFromLinkViewModel.RegistrationViewModelFactory
    /**
     * First accessed from a watcher callback or from next(). ViewModelProvider keeps one view
     * model per activity across configuration changes, so later accesses reuse the same instance.
     */
    private val viewModel by lazy {
        RegistrationComponent.builder().build().inject(this)
        //We have to inject dependencies before initializing viewModel
        ViewModelProvider(this, vmFactory).get(RegistrationFromLinkViewModel::class.java)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        RegistrationInjector.inject(this)

        ElnoRelApplication.getAnalytics().track("open_invite_url", null)

        // A user who already has a SIP username skips registration; the return stops the rest of
        // setup on an activity that is finishing.
        if (User.getUser()?.sipUsername != null) {
            startActivity(Intent(this, TabActivity::class.java))
            finish()
            return
        }

        configureStatusBar()
        Logger.info("RegistrationFromLinkActivity/onCreate:", "")
        val tvPrivacyNTerms = findViewById<TextView>(ViewIds.tv_privacy_n_terms)
        // The two-argument fromHtml exists only from API 24 onward, so older devices fall back to
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPrivacyNTerms.text = Html.fromHtml(getString(R.string.fragment_registration_1_privacy_n_terms), Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvPrivacyNTerms.text = Html.fromHtml(getString(R.string.fragment_registration_1_privacy_n_terms))
        }
        // Needed so the links inside the HTML string respond to taps.
        tvPrivacyNTerms.movementMethod = LinkMovementMethod.getInstance()
        findViewById<Button>(ViewIds.bt_next).setOnClickListener {
            next()
        }

        // Both fields get the same watcher logic, so editing either one re-evaluates every check
        // and the Next button.
        findViewById<TextInputEditText>(ViewIds.tv_confirm_password).addTextChangedListener(createPasswordWatcher())
        findViewById<TextInputEditText>(ViewIds.tv_password).addTextChangedListener(createPasswordWatcher())

        ScrollHelper.attach(findViewById<TextInputEditText>(ViewIds.tv_confirm_password),
                findViewById(ViewIds.scroll_view))
        // IME Next and Done both submit; returning true consumes the action, while false leaves
        // any other action to the default handling.
        findViewById<TextInputEditText>(ViewIds.tv_confirm_password).setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                    next()
                    true
                }
                else -> false
            }
        }
    }

    private fun createPasswordWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The length and rule checks use s, the text of whichever field fired, so typing
                // in the confirm field evaluates the confirm text.
                val atLeast = viewModel.meetsMinimumLength(s.toString())
                findViewById<ImageView>(ViewIds.iv_at_least)?.setImageResource(if (atLeast) R.drawable.ic_check_green else R.drawable.ic_info)

                val meetsRules = viewModel.meetsPasswordRules(s.toString())
                findViewById<ImageView>(ViewIds.iv_password_rules)?.setImageResource(if (meetsRules) R.drawable.ic_check_green else R.drawable.ic_info)

                // The && short-circuits: if the edited text fails the length check,
                // viewModel.passwordsMatch is never called and the match icon stays as info, even
                // when both fields hold equal text.
                var passwordsMatch = atLeast && viewModel.passwordsMatch(
                        findViewById<TextInputEditText>(ViewIds.tv_password).text.toString(),
                        findViewById<TextInputEditText>(ViewIds.tv_confirm_password).text.toString())

                findViewById<ImageView>(ViewIds.iv_must_match)?.setImageResource(if (passwordsMatch) R.drawable.ic_check_green else R.drawable.ic_info)
                // Next is enabled only when all three checks pass; for example, text that is long
                // enough but breaks the rules keeps the button disabled.
                findViewById<Button>(ViewIds.bt_next)?.isEnabled = atLeast && meetsRules && passwordsMatch
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
    }

    private fun configureStatusBar() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar itself, which
        // statusBarColor requires, and the layout flags draw the content behind the transparent
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Checks again before submitting, because the keyboard action calls next() without regard to
     * whether the Next button is enabled.
     */
    fun next() {
        //1. Check local password matching
        val confirmPassword = findViewById<TextInputEditText>(ViewIds.tv_confirm_password).text.toString()
        val password = findViewById<TextInputEditText>(ViewIds.tv_password).text.toString()

        if (confirmPassword != password) {
            Toast.makeText(this,
                    getString(R.string.registration_fragment_step_one_passwords_must_be_equal), Toast.LENGTH_LONG).show()
            return
        }

        //2. Validate the password
        val passwordText = findViewById<TextInputEditText>(ViewIds.tv_password).text.toString()
        val confirmPasswordText = findViewById<TextInputEditText>(ViewIds.tv_confirm_password).text.toString()

        if (!viewModel.isValidPassword(passwordText, confirmPasswordText)) {
            Toast.makeText(this,
                    getString(R.string.registration_fragment_step_one_invalidate_password),
                    Toast.LENGTH_LONG).show()
            return
        }

        //3. Show loading dialog

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(ElnoRelApplication.getAppContext().getString(R.string.loading))
        // Showing or dismissing a dialog on a finishing activity can fail, so every show and
        // dismiss here is guarded by isFinishing.
        if (!isFinishing) {
            progressDialog.show()
        }
        // also is inline, so the return below exits next() itself; when there is no data URI, the
        // dialog is dismissed and nothing is sent.
        intent?.data.also { uri ->
            if (uri == null) {
                Logger.error("RegistrationFromLinkActivity", "uri null")
                if (!isFinishing) {
                    progressDialog.dismiss()
                }
                return
            }
            // Only the scheme, host and path are kept, so any query string, fragment or port in
            // the link is dropped; a scheme that java.net.URL does not know makes this constructor
            // throw MalformedURLException.
            val url = URL(
                    uri.scheme,
                    uri.host,
                    uri.path
            )

            Logger.info("RegistrationFromLinkActivity", "invite url ${url.toString()}")

            findViewById<TextInputEditText>(ViewIds.tv_password)?.let {
                DeviceUtils.hideKeyboard(it)
            }

            // Runs as a child of job, so onDestroy cancels it; the outcome arrives through the
            // callback, not as a return value.
            launch {
                viewModel.register(passwordText, url.toString(), object : Callbacks.ResultCallback<Boolean> {
                    override fun onSuccess(result: Boolean) {
                        handleResult(result)
                    }

                    private fun handleResult(result: Boolean) {
                        if (!isFinishing) {
                            progressDialog.dismiss()
                        }

                        // A false result is not an exception, so it gets the generic
                        // something-went-wrong toast here instead of going through onError.
                        val success = result
                        if (success) {
                            val dialog = RegistrationSuccessDialogFragment()
                            // Not cancelable, so neither the back button nor a tap outside closes
                            // it; it is shown with an empty tag.
                            dialog.isCancelable = false
                            ElnoRelApplication.getAnalytics().track("account_registered", null)
                            dialog.show(supportFragmentManager, "")
                        } else {
                            Logger.error("RegistrationFromLinkActivity", "Exception")
                            Toast.makeText(this@RegistrationFromLinkActivity, getString(R.string.sign_in_fragment_something_went_wrong), Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (!isFinishing) {
                            progressDialog.dismiss()
                        }

                        // Branch order matters: any RuntimeException subclass gets the
                        // check-password message, while LinkExpiredException extends Exception
                        // directly and so reaches its own branch. Every other throwable gets the
                        // generic message.
                        when (e) {
                            is RuntimeException -> {
                                Logger.error("RegistrationFromLinkActivity", "Bad password Exception")
                                Toast.makeText(this@RegistrationFromLinkActivity, getString(R.string.registration_fragment_step_one_check_password_or_contact_support), Toast.LENGTH_LONG).show()
                            }
                            is LinkExpiredException -> {
                                Logger.error("RegistrationFromLinkActivity", "Expired Link Exception")
                                Toast.makeText(this@RegistrationFromLinkActivity, getString(R.string.registration_fragment_step_one_expired_link), Toast.LENGTH_LONG).show()
                            }
                            else -> {
                                Logger.error("RegistrationFromLinkActivity", "Exception $e")
                                Toast.makeText(this@RegistrationFromLinkActivity, getString(R.string.sign_in_fragment_something_went_wrong), Toast.LENGTH_LONG).show()
                            }
                        }
                        // Logged for every error, after the branch-specific log and toast.
                        Logger.warn(
                                "RegistrationFromLinkActivity",
                                "Set logged in state problem ${e}"
                        )
                    }
                })
            }
        }
    }

}
