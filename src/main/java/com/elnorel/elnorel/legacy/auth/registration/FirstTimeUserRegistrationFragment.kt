/*
 * Shown when no account was found or the status was not recognised. Its only button starts
 * LoginActivity with the task-clearing flags. On resume it reports its screen name to analytics,
 * and on pause it turns off the closing animation if the host activity is finishing.
 */
package com.elnorel.elnorel.legacy.auth.registration

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import views.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.ui.auth.signin.LoginActivity

@StabilityInferred(parameters = 0)
class FirstTimeUserRegistrationFragment : Fragment() {

    /**
     * Set in onCreateView and only valid after that call.
     */
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_first_time_user_registration, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.loginButton).setOnClickListener {
            openLoginScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen name is skipped when no activity is attached.
        ElnoRelApplication.analytics.setCurrentScreen(activity ?: return, "Support screen", null)
    }

    override fun onPause() {
        super.onPause()
        val activity = activity
        // The animation is disabled only on a finishing pause, not on every pause.
        if (activity != null && activity.isFinishing) {
            activity.overridePendingTransition(0, 0)
        }
    }

    private fun openLoginScreen() {
        val intent = Intent(context, LoginActivity::class.java)
        // CLEAR_TASK empties the task that LoginActivity starts in, so it becomes that task's
        // root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity?.startActivity(intent)
    }
}
