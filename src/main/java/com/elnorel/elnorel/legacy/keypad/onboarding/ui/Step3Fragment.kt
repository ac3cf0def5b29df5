/*
 * Lets the user pick one of two PIN types for the keypad and keeps the choice in the injected
 * ViewModel's pinType: 1, 2, or null while nothing is chosen. Each click stores the type, shows
 * the matching hint, highlights the chosen button against the other one and refreshes next on the
 * host. Next is enabled only once pinType is set. onResume rebuilds the same look from pinType, so
 * the choice survives leaving this step and coming back. The view model is injected in onAttach,
 * before the click handlers or onResume can read it.
 */
package com.elnorel.elnorel.legacy.keypad.onboarding.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import res.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.keypad.onboarding.viewmodel.ViewModel
import javax.inject.Inject

class Step3Fragment : Fragment() {

    @Inject
    lateinit var viewModel: ViewModel

    // region Controllers

    private fun highlightOption(first: TextView?, second: TextView?) {
        // first gets white text on the blue background and second the main text colour on grey;
        // without a Context nothing changes.
        val context = context ?: return
        first?.setTextColor(ContextCompat.getColor(context, R.color.white))
        first?.setBackgroundResource(R.drawable.bg_keypad_blue)
        second?.setTextColor(ContextCompat.getColor(context, R.color.main_text_non_night))
        second?.setBackgroundResource(R.drawable.bg_keypad_grey)
    }

    /**
     * Any non-null pinType, such as 1 or 2, enables next, and null disables it.
     */
    private fun updateNavigation() {
        (activity as OnboardingView?)?.setNextEnabled(viewModel.pinType != null)
    }

    // endregion

    // region Actions

    private fun onOptionOneClicked() {
        // Option one stores pinType 1, shows its hint and highlights optionOneButton over
        // optionTwoButton.
        viewModel.pinType = 1
        view?.findViewById<TextView>(ViewIds.optionHintText)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.optionHintText)?.text =
                getString(R.string.keypad_onboarding_step_3_option_1_hint)

        highlightOption(view?.findViewById<TextView>(ViewIds.optionOneButton), view?.findViewById<TextView>(ViewIds.optionTwoButton))
        updateNavigation()
    }

    private fun onOptionTwoClicked() {
        // Option two stores pinType 2, shows its hint and highlights optionTwoButton over
        // optionOneButton.
        viewModel.pinType = 2
        view?.findViewById<TextView>(ViewIds.optionHintText)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.optionHintText)?.text =
                getString(R.string.keypad_onboarding_step_3_option_2_hint)

        highlightOption(view?.findViewById<TextView>(ViewIds.optionTwoButton), view?.findViewById<TextView>(ViewIds.optionOneButton))
        updateNavigation()
    }

    // endregion

    // region LifecycleOwner

    override fun onAttach(context: Context) {
        // The injector call casts the host to KeyPadOnBoardingActivity, so viewModel is set before
        // onResume reads pinType.
        super.onAttach(context)

        // Inject view model
        (activity as KeyPadOnBoardingActivity).getFragmentInjector().injectStep3(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.keypad_onboarding_step_3, container, false)

    override fun onResume() {
        super.onResume()

        // Update navigation
        updateNavigation()

        // Restore state
        when (viewModel.pinType) {
            // pinType 1 restores option one's hint and highlight, and 2 restores option two's;
            // null or any other value hides the hint and leaves both buttons as the layout draws
            // them.
            1 -> {
                view?.findViewById<TextView>(ViewIds.optionHintText)?.text =
                        getString(R.string.keypad_onboarding_step_3_option_1_hint)
                view?.findViewById<TextView>(ViewIds.optionHintText)?.visibility = View.VISIBLE
                highlightOption(view?.findViewById<TextView>(ViewIds.optionOneButton), view?.findViewById<TextView>(ViewIds.optionTwoButton))
            }
            2 -> {
                view?.findViewById<TextView>(ViewIds.optionHintText)?.text =
                        getString(R.string.keypad_onboarding_step_3_option_2_hint)
                view?.findViewById<TextView>(ViewIds.optionHintText)?.visibility = View.VISIBLE
                highlightOption(view?.findViewById<TextView>(ViewIds.optionTwoButton), view?.findViewById<TextView>(ViewIds.optionOneButton))
            }
            else -> view?.findViewById<TextView>(ViewIds.optionHintText)?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.optionOneButton)?.setOnClickListener { onOptionOneClicked() }

        requireView().findViewById<TextView>(ViewIds.optionTwoButton)?.setOnClickListener { onOptionTwoClicked() }
    }

    // endregion
}
