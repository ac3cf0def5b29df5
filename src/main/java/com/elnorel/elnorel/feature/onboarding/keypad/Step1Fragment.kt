/*
 * Shows the first, static keypad onboarding page from its layout and, on every resume, tells the
 * hosting OnboardingProgressHost to enable its Next control, so returning to this page from a
 * later step enables it again.
 */
package com.elnorel.elnorel.feature.onboarding.keypad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import keypad.OnboardingProgressHost

@StabilityInferred(parameters = 0)
class Step1Fragment : BaseFragment(null) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.keypad_onboarding_step_1, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as OnboardingProgressHost?)?.setNextEnabled(true)
    }

}
