/*
 * Screen shown when an account already exists for the login. It offers two exits: open the
 * forgot-password link supplied by DomainManager in an external app, or go back to sign-in. Both
 * buttons finish the host activity. The sign-in path starts LoginActivity as a fresh task. onPause
 * removes the exit animation whenever the host is finishing.
 */
package com.elnorel.elnorel.feature.legacy.auth.registration

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.network.rest.DomainManager
import app.databinding.FirstTimeUserFoundUserBinding
import app.support.Logger2

@StabilityInferred(parameters = 0)
class FirstTimeUserFoundUserFragment : BaseFragment(ScreenId.ACCOUNT_FOUND) {
    private var _binding: FirstTimeUserFoundUserBinding? = null

    private var login: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FirstTimeUserFoundUserBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onPause() {
        super.onPause()

        // The activity is null once the fragment is detached. Comparing with true makes null skip
        // the call. Passing 0, 0 suppresses the transition animation as the host closes.
        if (activity?.isFinishing == true) {
            activity?.overridePendingTransition(0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.resetPasswordButton.setOnClickListener { openForgotPasswordLink() }
        binding.returnToSignInButton.setOnClickListener { navigateToLogin() }
    }

    private val binding: FirstTimeUserFoundUserBinding
        get() = _binding!!

    private fun openForgotPasswordLink() {
        // The link is opened by whichever app handles ACTION_VIEW for that URI, usually a browser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(DomainManager.getForgotPasswordLink(context)))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Can't find an activity to handle given uri
            Logger2.error("Registration", "/FirstTimeUserFoundUserFragment:  Cannot find an activity to handle uri")
        }
        // The host finishes even when no app could open the link, so the user leaves this screen
        // either way.
        activity?.finish()
    }

    private fun navigateToLogin() {
        val intent = Intent(context, LoginActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK clears the task LoginActivity starts in, so
            // pressing back does not return to the registration flow.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        activity?.startActivity(intent)
        activity?.finish()
    }

    /**
     * FirstTimeUserActivity calls this before committing the fragment.
     */
    fun setLogin(login: String) {
        this.login = login
    }
}
