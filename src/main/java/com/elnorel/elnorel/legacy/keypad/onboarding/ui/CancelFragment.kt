/*
 * Shows the cancel-confirmation screen of the keypad onboarding flow, which has a back button and
 * a close button. Back calls setNextEnabled(false) on the host activity through
 * OnNextEnabledListener. Close logs an analytics event with the current step plus one, then
 * finishes the activity. On close the host is cast to KeyPadOnBoardingActivity, so this fragment
 * only works inside that activity.
 */
package com.elnorel.elnorel.legacy.keypad.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import res.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication

class CancelFragment : Fragment() {

    private fun onBackClicked() {
        (activity as OnNextEnabledListener?)?.setNextEnabled(false)
    }

    private fun onCancelClicked() {
        activity?.let {
            // Update analytics
            val step = (activity as KeyPadOnBoardingActivity).getCurrentStep() + 1
            ElnoRelApplication.getAnalytics().logEvent("keypad_onboarding_close", Bundle().apply {
                putString("screenNumber", step.toString())
            })

            // Close the activity
            it.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.keypad_onboarding_cancel_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(ViewIds.backButton)?.setOnClickListener { onBackClicked() }

        // Close activity
        view.findViewById<Button>(ViewIds.closeButton)?.setOnClickListener { onCancelClicked() }
    }
}
