/*
 * Lets the user pick one of two options, stores the choice in the activity-scoped ViewModel as
 * pinType 1 or 2, and tells the hosting activity whether this step is complete. Each click writes
 * pinType, sets the matching hint, restyles both options and refreshes progress; onResume repeats
 * the same steps from the stored pinType. The binding exists from onCreateView until onDestroy,
 * and reading it outside that window throws.
 */
package com.elnorel.elnorel.feature.onboarding.keypad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import app.databinding.KeypadOnboardingStep3Binding
import keypad.OnboardingProgressHost
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class Step3Fragment : BaseFragment(null) {

    // Shared with the hosting activity so the chosen option survives between steps
    private val viewModel by activityViewModel<ViewModel>()
    private var _binding: KeypadOnboardingStep3Binding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = KeypadOnboardingStep3Binding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Runs on every return to this step, so a choice made earlier is shown again and progress is
     * re-reported.
     */
    override fun onResume() {
        super.onResume()
        updateActivityProgress()

        // Only 1 and 2 highlight an option; null or any other value hides the hint and leaves both
        // options styled as in the layout.
        when (viewModel.pinType) {
            1 -> {
                binding.tvHint.text = getString(R.string.keypad_onboarding_step_3_option_1_hint)
                binding.tvHint.visibility = View.VISIBLE
                updateOptionStyles(chosenTextView = binding.tvOption1, notChosenTextView = binding.tvOption2)
            }
            2 -> {
                binding.tvHint.text = getString(R.string.keypad_onboarding_step_3_option_2_hint)
                binding.tvHint.visibility = View.VISIBLE
                updateOptionStyles(chosenTextView = binding.tvOption2, notChosenTextView = binding.tvOption1)
            }
            else -> {
                binding.tvHint.visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Writing pinType before updateActivityProgress matters, because progress is computed from
        // the stored value, not from this click.
        binding.tvOption1.setOnClickListener {
            viewModel.pinType = 1
            binding.tvHint.visibility = View.VISIBLE
            binding.tvHint.text = getString(R.string.keypad_onboarding_step_3_option_1_hint)

            updateOptionStyles(
                chosenTextView = binding.tvOption1,
                notChosenTextView = binding.tvOption2
            )

            updateActivityProgress()
        }

        binding.tvOption2.setOnClickListener {
            viewModel.pinType = 2
            binding.tvHint.visibility = View.VISIBLE
            binding.tvHint.text = getString(R.string.keypad_onboarding_step_3_option_2_hint)

            updateOptionStyles(
                chosenTextView = binding.tvOption2,
                notChosenTextView = binding.tvOption1
            )
            updateActivityProgress()
        }
    }

    private fun updateOptionStyles(chosenTextView: TextView?, notChosenTextView: TextView?) {
        // Context is null once the fragment is detached, and then neither option is restyled.
        val context = context ?: return
        chosenTextView?.setTextColor(ContextCompat.getColor(context, R.color.white))
        chosenTextView?.setBackgroundResource(R.drawable.bg_keypad_blue)

        // Only two options exist, so the unchosen one is always reset to the grey style, which
        // undoes any earlier highlight.
        notChosenTextView?.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.main_text_non_night
            )
        )
        notChosenTextView?.setBackgroundResource(R.drawable.bg_keypad_grey)
    }

    /**
     * The step counts as complete as soon as pinType is non-null. A null activity skips the call,
     * but an activity that does not implement OnboardingProgressHost makes the cast throw.
     */
    private fun updateActivityProgress() {
        (activity as OnboardingProgressHost?)?.setStepComplete(viewModel.pinType != null)
    }
}
