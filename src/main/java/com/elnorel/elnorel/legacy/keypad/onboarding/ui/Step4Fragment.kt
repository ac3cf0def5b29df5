/*
 * Inflates the fourth onboarding screen from its layout; it sets no listeners and leaves the
 * host's next state as it was.
 */
package com.elnorel.elnorel.legacy.keypad.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elnorel.elnorel.R

class Step4Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.keypad_onboarding_step_4_fragment, container, false)
}
