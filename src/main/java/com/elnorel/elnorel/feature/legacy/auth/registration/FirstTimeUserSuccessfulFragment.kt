/*
 * Confirmation screen shown after an invite, worded for either an email or a phone login.
 * FirstTimeUserActivity calls setContactInfo before committing the fragment. onViewCreated then
 * reads isEmail once to decide which app the main button opens (the email app or the default SMS
 * app) and which button, heading and description texts appear. A separate help button composes an
 * email to the support address from string resources, trying Gmail first. The binding is valid
 * only between onCreateView and onDestroyView.
 */
package com.elnorel.elnorel.feature.legacy.auth.registration

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import app.databinding.SessionEngine as FirstTimeSuccessBinding
import app.support.Logger2

@StabilityInferred(parameters = 0)
class FirstTimeUserSuccessfulFragment : BaseFragment(ScreenId.ACCOUNT_INVITED) {
    private var _binding: FirstTimeSuccessBinding? = null
    private var login: String = ""
    /**
     * Defaults to true, so the email variant is shown if setContactInfo is never called.
     */
    private var isEmail = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FirstTimeSuccessBinding.inflate(layoutInflater)

        return binding.root
    }

    /**
     * Clearing here ties the binding to the view's lifetime. Click handlers that run after the
     * view is gone would throw on binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.getHelpButton.setOnClickListener { sendHelpEmail() }

        // The listener is chosen once, at view creation. A later setContactInfo call only changes
        // the wiring if the view is recreated.
        if (isEmail) {
            binding.openActionButton.setOnClickListener { openEmailApp() }
        } else {
            binding.openActionButton.setOnClickListener { openMessageApp() }
        }

        // This must run after the binding exists, because it also sets the button and heading
        // texts.
        updateDescription()
    }

    private val binding: FirstTimeSuccessBinding
        get() = _binding!!

    /**
     * Builds an ACTION_SEND intent with the message/rfc822 type, the help address as the single
     * recipient and a fixed subject. It is pinned to the Gmail package.
     */
    private fun sendHelpEmail() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(
                    getString(R.string.first_time_user_successful_get_help_address)
                )
            )
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.first_time_user_successful_get_help_subject)
            )
            setPackage("com.google.android.gm")
        }

        val activity = activity
        val packageManager = activity?.packageManager

        // Prefer Gmail, otherwise let the user pick any mail app
        if (packageManager != null && null != intent.resolveActivity(packageManager)) {
            startActivity(intent)
        } else {
            // The fallback has the same recipient and subject but no package restriction, so the
            // chooser lists every app that accepts the rfc822 type.
            val backup = Intent(Intent.ACTION_SEND).apply {
                type = "message/rfc822"
                putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf(
                        getString(R.string.first_time_user_successful_get_help_address)
                    )
                )
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.first_time_user_successful_get_help_subject)
                )
            }
            startActivity(Intent.createChooser(backup, "Send email..."))
        }
    }

    private fun openEmailApp() {
        // ACTION_MAIN with CATEGORY_APP_EMAIL opens the email app's main screen, not a compose
        // screen.
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_APP_EMAIL)
        }

        try {
            // If no email app is installed, the user sees a toast and the exception is logged
            // instead of crashing.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                getString(R.string.first_time_user_successful_fragment_no_email_app),
                Toast.LENGTH_LONG
            ).show()
            Logger2.info(
                "FirstTimeUserSuccessfullFragment",
                "open email app activity not found exception"
            )
        }
    }

    private fun openMessageApp() {
        try {
            // The secure setting "sms_default_application" holds the package name of the default
            // SMS app.
            val defaultApplication = Settings.Secure.getString(
                activity?.contentResolver,
                "sms_default_application"
            )
            // Any exception during this lookup or launch is caught below and only logged at debug
            // level. The tap then has no visible effect.
            val intent = activity?.packageManager?.getLaunchIntentForPackage(defaultApplication)
            // getLaunchIntentForPackage returns null when the package has no launchable activity.
            // In that case the tap does nothing.
            if (intent != null) {
                startActivity(intent)
            }
        } catch (e: Exception) {
            Logger2.debug("Error open message app", e.message)
        }
    }

    /**
     * This must be called before onViewCreated, because both values are read there and not read
     * again.
     */
    fun setContactInfo(login: String, isEmail: Boolean) {
        this.isEmail = isEmail
        this.login = login
    }

    private fun updateDescription() {
        val descriptionText = if (isEmail) {
            showEmailInstructions()
            // The login is HTML-escaped before being wrapped in <b>, so a value like a<b>&c shows
            // literally as a&lt;b&gt;&amp;c instead of being parsed as markup.
            getString(R.string.first_time_user_successful_description_email) + " <b>" + TextUtils.htmlEncode(this.login) + "</b>"
        } else {
            showMessageInstructions()
            // The phone branch has the same shape, with the phone prefix string in place of the
            // email one.
            getString(R.string.first_time_user_successful_description_phone) + " <b>" + TextUtils.htmlEncode(this.login) + "</b>"
        }

        // FROM_HTML_MODE_LEGACY turns the <b> tags into a bold span. Markup inside the
        // string-resource prefix is parsed too, since only the login is escaped.
        binding.tvDescription.text = Html.fromHtml(descriptionText, Html.FROM_HTML_MODE_LEGACY)
    }

    private fun showEmailInstructions() {
        binding.openActionButton.text =
            getString(R.string.fragment_first_time_user_successful_open_email_app)
        binding.tvCheckYourEmail.text =
            getString(R.string.fragment_first_time_user_successful_check_your_email)
    }

    /**
     * The same tvCheckYourEmail view shows the "check your messages" text in the phone variant.
     */
    private fun showMessageInstructions() {
        binding.openActionButton.text =
            getString(R.string.fragment_first_time_user_successful_open_message_app)
        binding.tvCheckYourEmail.text =
            getString(R.string.fragment_first_time_user_successful_check_your_messages)
    }
}
