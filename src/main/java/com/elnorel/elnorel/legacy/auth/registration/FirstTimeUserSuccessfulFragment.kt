/*
 * Shown after an invitation is sent or confirmed, and tells the user where the invitation went. It
 * offers one button that opens either an email app or the default SMS app, and a help button that
 * drafts an email to support. The login identifier and type must be set through setLoginDetails
 * before the view is created. onViewCreated uses them once to pick the open-app handler and to
 * build the description and instruction texts. They survive re-creation through the saved instance
 * state.
 */
package com.elnorel.elnorel.legacy.auth.registration

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import views.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.utils.Logger2

@StabilityInferred(parameters = 0)
class FirstTimeUserSuccessfulFragment : Fragment() {

    lateinit var rootView: View
    /**
     * Both values live in fields and are kept in the saved instance state. They must be set
     * before onViewCreated reads them, and a re-created fragment restores them in onCreate.
     */
    private var loginIdentifier: String = ""
    private var isEmailLogin = true

    /**
     * The stored values replace the fields only when a bundle exists, and a missing key keeps the
     * current field value as its default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            loginIdentifier = savedInstanceState.getString("loginIdentifier", loginIdentifier)
            isEmailLogin = savedInstanceState.getBoolean("isEmailLogin", isEmailLogin)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putString("loginIdentifier", loginIdentifier)
        outState.putBoolean("isEmailLogin", isEmailLogin)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_first_time_user_successfull, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.getHelpButton).setOnClickListener {
            sendHelpEmail()
        }

        // The handler is fixed when the view is created, so a later call to setLoginDetails
        // changes the fields but neither this listener nor the texts.
        if (isEmailLogin) {
            requireView().findViewById<Button>(ViewIds.openAppButton).setOnClickListener {
                openEmailApp()
            }
        } else {
            requireView().findViewById<Button>(ViewIds.openAppButton).setOnClickListener {
                openMessageApp()
            }
        }

        updateDescription()
    }

    /**
     * Intended to be called before the fragment is attached; the activity calls it right after
     * constructing the fragment.
     */
    fun setLoginDetails(login: String, isEmailLogin: Boolean) {
        this.isEmailLogin = isEmailLogin
        loginIdentifier = login
    }

    private fun sendHelpEmail() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.first_time_user_successful_get_help_address)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.first_time_user_successful_get_help_subject))
        // setPackage restricts the intent to the Gmail package, and resolveActivity below checks
        // that it can actually handle it.
        emailIntent.setPackage("com.google.android.gm")

        // A detached activity or a missing Gmail app both lead to the else branch, which sends the
        // same message through a system chooser without a package restriction.
        if (activity?.packageManager != null && emailIntent.resolveActivity(activity?.packageManager!!) != null) {
            startActivity(emailIntent)
        } else {
            val noGmailIntent = Intent(Intent.ACTION_SEND)
            noGmailIntent.type = "message/rfc822"
            noGmailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.first_time_user_successful_get_help_address)))
            noGmailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.first_time_user_successful_get_help_subject))
            startActivity(Intent.createChooser(noGmailIntent, "Send email..."))
        }
    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.analytics.setCurrentScreen(activity ?: return, "Account invited screen", null)
    }

    private fun openEmailApp() {
        try {
            // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen without
            // drafting anything; if none exists, the catch shows a toast and logs.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_APP_EMAIL)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, getString(R.string.first_time_user_successful_fragment_no_email_app), Toast.LENGTH_LONG).show()
            Logger2.info("FirstTimeUserSuccessfullFragment", "open email app activity not found exception")
        }
    }

    private fun openMessageApp() {
        try {
            // Reads the default SMS app's package from secure settings and asks for its launch
            // intent. A null intent does nothing, and any exception is only logged, with no
            // message for the user.
            val defaultSmsPackageName = Settings.Secure.getString(activity?.contentResolver, "sms_default_application")
            val activityIntent = activity?.packageManager?.getLaunchIntentForPackage(defaultSmsPackageName)
            if (activityIntent != null) {
                startActivity(activityIntent)
            }
        } catch (e: Exception) {
            Logger2.error("Error open message app", e.message)
        }
    }

    private fun updateDescription() {
        val textBuilder: String
        if (isEmailLogin) {
            textBuilder = getString(R.string.first_time_user_successful_description_email) + " <b>" + loginIdentifier + "</b>"
            // The instruction helpers also relabel the open-app button so that it matches the
            // listener chosen in onViewCreated.
            showEmailInstructions()
        } else {
            textBuilder = getString(R.string.first_time_user_successful_description_phone) + " <b>" + loginIdentifier + "</b>"
            showPhoneInstructions()
        }

        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(ViewIds.descriptionText).text = Html.fromHtml(textBuilder, Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(ViewIds.descriptionText).text = Html.fromHtml(textBuilder)
        }
    }

    private fun showPhoneInstructions() {
        requireView().findViewById<Button>(ViewIds.openAppButton).text = getString(R.string.fragment_first_time_user_successful_open_message_app)
        requireView().findViewById<TextView>(ViewIds.checkInboxText).text = getString(R.string.fragment_first_time_user_successful_check_your_messages)
    }

    private fun showEmailInstructions() {
        requireView().findViewById<Button>(ViewIds.openAppButton).text = getString(R.string.fragment_first_time_user_successful_open_email_app)
        requireView().findViewById<TextView>(ViewIds.checkInboxText).text = getString(R.string.fragment_first_time_user_successful_check_your_email)
    }
}
