/*
 * Inflates the first onboarding screen, which has no input. Each time it resumes it calls
 * setNextEnabled(true) on the host, so next is enabled at once.
 */
package com.elnorel.elnorel.legacy.keypad.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elnorel.elnorel.R

class Step1Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.keypad_onboarding_step_1, container, false)

    override fun onResume() {
        super.onResume()
        (activity as OnboardingView?)?.setNextEnabled(true)
    }
}
