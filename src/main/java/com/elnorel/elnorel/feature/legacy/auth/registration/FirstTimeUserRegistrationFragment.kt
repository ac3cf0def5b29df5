/*
 * Screen shown when no account matches the login. Its only action restarts LoginActivity at the
 * root of a cleared task. It follows the found-user screen's pattern for the binding lifecycle and
 * for the animation-free exit in onPause.
 */
package com.elnorel.elnorel.feature.legacy.auth.registration

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import app.databinding.FragmentFirstTimeUserRegistrationBinding

@StabilityInferred(parameters = 0)
class FirstTimeUserRegistrationFragment : BaseFragment(ScreenId.SUPPORT_SCREEN) {
    private var _binding: FragmentFirstTimeUserRegistrationBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFirstTimeUserRegistrationBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onPause() {
        super.onPause()

        // With a null activity the check fails, so nothing happens. Otherwise the closing
        // transition is disabled while the host finishes.
        if (activity?.isFinishing == true) {
            activity?.overridePendingTransition(0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.returnToSignInButton.setOnClickListener { navigateToLogin() }
    }

    private val binding: FragmentFirstTimeUserRegistrationBinding
        get() = _binding!!

    /**
     * Unlike the found-user screen, this does not call finish. Leaving the host depends on
     * FLAG_ACTIVITY_CLEAR_TASK clearing the task LoginActivity is started in.
     */
    private fun navigateToLogin() {
        val intent = Intent(context, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        activity?.startActivity(intent)
    }
}
