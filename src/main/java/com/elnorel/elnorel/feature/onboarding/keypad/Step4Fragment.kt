/*
 * Shows a fixed onboarding screen inflated from keypad_onboarding_step_4_fragment, with no state,
 * listeners or view model of its own.
 */
package com.elnorel.elnorel.feature.onboarding.keypad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment

class Step4Fragment : BaseFragment(null) {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.keypad_onboarding_step_4_fragment, container, false)
    }
}
