/*
 * Shown when an account already exists for the login, and offers two exits from it. The
 * forgot-password button opens a link built by DomainManager, and the sign-in button starts
 * LoginActivity in a fresh task. Both paths then finish the host activity. On resume it reports
 * its screen name to analytics, and on pause it turns off the closing animation when the activity
 * is finishing.
 */
package com.elnorel.elnorel.legacy.auth.registration

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import views.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.ui.auth.signin.LoginActivity
import com.elnorel.elnorel.utils.Logger2

@StabilityInferred(parameters = 0)
class FirstTimeUserFoundUserFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_first_time_user_found_user, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both buttons must be in the inflated layout, or the lookup returns null and setting the
        // listener throws.
        requireView().findViewById<Button>(ViewIds.forgotPasswordButton).setOnClickListener {
            openForgotPasswordLink()
        }

        requireView().findViewById<Button>(ViewIds.signInButton).setOnClickListener {
            openLoginScreen()
        }
    }

    fun setLogin(login: String) {
        // The login is not used here.
    }

    override fun onResume() {
        super.onResume()
        // If the fragment is detached, the elvis return skips the analytics call.
        ElnoRelApplication.analytics.setCurrentScreen(activity ?: return, "Account found screen", null)
    }

    override fun onPause() {
        super.onPause()
        val activity = activity
        // The animation is disabled only while the activity is finishing, as it is after either
        // button, so ordinary pauses keep their transitions.
        if (activity != null && activity.isFinishing) {
            activity.overridePendingTransition(0, 0)
        }
    }

    private fun openForgotPasswordLink() {
        val uri = Uri.parse(DomainManager.getForgotPasswordLink(context))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger2.warn("Registration", "/FirstTimeUserFoundUserFragment:  Cannot find an activity to handle uri")
        }
        activity?.finish()
    }

    private fun openLoginScreen() {
        val intent = Intent(context, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK clears the target task before LoginActivity starts, making it
        // that task's root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity?.startActivity(intent)
        activity?.finish()
    }
}
