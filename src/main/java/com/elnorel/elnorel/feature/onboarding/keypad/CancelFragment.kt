/*
 * Shows the cancel prompt of the keypad onboarding flow and handles its two buttons. The stay
 * button asks the hosting activity, as an OnboardingCancelHost, to hide this prompt again. The
 * close button logs a close event with the one-based screen number taken from the host's current
 * page, then finishes the activity. The binding lives from onCreateView until onDestroy, and the
 * listeners set in onViewCreated read it through the non-null getter.
 */
package com.elnorel.elnorel.feature.onboarding.keypad

import analytics.events.toFirebaseBundle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import app.databinding.KeypadOnboardingCancelFragmentBinding
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import keypad.OnboardingCancelHost
import org.koin.android.ext.android.inject

@StabilityInferred(parameters = 0)
class CancelFragment : BaseFragment(null) {

    private var _binding: KeypadOnboardingCancelFragmentBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroy clears the backing field.
     */
    private val binding: KeypadOnboardingCancelFragmentBinding
        get() = _binding!!

    private val analyticsRepository: AnalyticsRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = KeypadOnboardingCancelFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btSetup.setOnClickListener { onStayClicked(it) }
        binding.btClose.setOnClickListener { onConfirmCloseClicked(it) }
    }

    private fun onStayClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        (activity as OnboardingCancelHost?)?.showCancelFragment(false)
    }

    private fun onConfirmCloseClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Nothing is logged or finished when the fragment is no longer attached to an activity.
        activity?.let {
            // currentPage counts from zero, so page 0 is logged as screen "1".
            val params = mapOf(
                ParamId.SCREEN_NUMBER to ((activity as KeyPadOnBoardingActivity).currentPage + 1).toString()
            )
            analyticsRepository.logEvent(
                EventId.KEYPAD_ONBOARDING_CLOSE,
                params.toFirebaseBundle()
            )
            it.finish()
        }
    }

}
