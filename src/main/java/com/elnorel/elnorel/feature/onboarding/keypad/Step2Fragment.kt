/*
 * Runs the PIN step of the keypad onboarding: the user types a PIN or requests a random one, and
 * the shared view model checks it. Edits reach onPinTextChanged through SixDigitPinFormatter,
 * which triggers validation, and the result LiveData then drives the strength row and the host's
 * Next control, and saves the PIN in viewModel.pin when it is valid. A random-PIN request comes
 * back through setPinResult, whose value is written into the field. On each resume the saved PIN
 * and pinChecked are restored from the view model and the keyboard is shown, and on pause it is
 * hidden.
 */
package com.elnorel.elnorel.feature.onboarding.keypad

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.databinding.KeypadOnboardingStepTwoBinding
import com.elnorel.elnorel.utils.hideKeyboard
import com.elnorel.elnorel.utils.showKeyboard
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource.Status
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.fullstory.FS
import keypad.OnboardingProgressHost
import keypad.SixDigitPinFormatter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

@StabilityInferred(parameters = 0)
class Step2Fragment : BaseFragment(null) {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * window, which is why observers are tied to viewLifecycleOwner.
     */
    private var _binding: KeypadOnboardingStepTwoBinding? = null

    private val binding: KeypadOnboardingStepTwoBinding
        get() = _binding!!

    /**
     * Scoped to the hosting activity, so the PIN and its checked state outlive this fragment's
     * view and are shared with other fragments of the same activity.
     */
    private val viewModel: ViewModel by activityViewModel()

    private val analyticsRepository: AnalyticsRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return KeypadOnboardingStepTwoBinding.inflate(layoutInflater)
            .also { _binding = it }
            .root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever this step leaves the foreground.
        binding.etPin.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        (activity as OnboardingProgressHost?)?.setNextEnabled(viewModel.pinChecked)

        // Deferred to the field's message queue so it runs after the resume pass. It refills the
        // field from viewModel.pin, moves the cursor to the end (0 if the text is null) and opens
        // the keyboard. Setting the text also runs both text watchers added in onViewCreated.
        binding.etPin.post {
            binding.etPin.setText(viewModel.pin)
            binding.etPin.requestFocus()
            binding.etPin.setSelection(binding.etPin.text?.length ?: 0)
            binding.etPin.showKeyboard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every edit goes through SixDigitPinFormatter, whose callback hands the edited text to
        // onPinTextChanged.
        binding.etPin.addTextChangedListener(SixDigitPinFormatter(binding.etPin) { editable ->
            onPinTextChanged(editable)
        })

        binding.etPin.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // nothing to do here
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                // count greater than after means characters were removed. For example, deleting
                // one digit gives count 1 and after 0. Any such deletion re-enables the random-PIN
                // link that a request had disabled.
                if (count > after) {
                    binding.tvRandomPin.isEnabled = true
                    binding.tvRandomPin.setTextColor(ContextCompat.getColor(requireActivity(), R.color.old_blue))
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                // nothing to do here
            }

        })

        // Disables and greys out the link right after a random PIN is requested, so it cannot be
        // requested again until the user deletes something.
        binding.tvRandomPin.setOnClickListener {
            viewModel.loadPin()
            binding.tvRandomPin.isEnabled = false
            binding.tvRandomPin.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray))
            analyticsRepository.logEvent(EventId.KEYPAD_ONBOARDING_REQUEST_RANDOM_PIN)
        }

        // The Next or Done key runs the check again on the current text and consumes the action;
        // other actions fall through to default handling.
        binding.etPin.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_DONE) {
                onPinTextChanged(binding.etPin.editableText)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        viewModel.setPinResult.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    binding.progressBar.visibility = VISIBLE
                }
                Status.SUCCESS -> {
                    binding.progressBar.visibility = GONE
                    // A non-String payload yields null, which clears the field; a string is passed
                    // through viewModel.formatPin first. Writing the text runs the same watchers
                    // as typed input.
                    binding.etPin.setText((resource.data as? String)?.let { viewModel.formatPin(it) })
                    binding.etPin.requestFocus()
                    binding.etPin.setSelection(binding.etPin.text?.length ?: 0)
                }
                else -> {
                    // Any status besides LOADING and SUCCESS hides the spinner and shows a generic
                    // error toast.
                    binding.progressBar.visibility = GONE
                    Toast.makeText(context, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        })

        // The observer is only registered while the fragment is attached to an activity, and its
        // error toast uses that activity as context.
        activity?.let {
            viewModel.result.observe(viewLifecycleOwner, Observer { resource ->
                when (resource.status) {
                    Status.LOADING -> {
                        binding.progressBar.visibility = VISIBLE
                        // INVISIBLE rather than GONE keeps the row's space, so the layout does not
                        // shift while the check runs.
                        binding.llPinKeypadCheck.visibility = INVISIBLE
                    }
                    Status.SUCCESS -> {
                        binding.progressBar.visibility = GONE
                        // A null result is treated as weak.
                        updatePinStrength(
                            binding.llPinKeypadCheck,
                            binding.ivPinKeypadCheck,
                            binding.tvPinKeypadCheck,
                            resource.data ?: false
                        )
                        binding.llPinKeypadCheck.visibility = VISIBLE
                        (activity as OnboardingProgressHost?)?.setNextEnabled(resource.data == true)
                        // Only a PIN confirmed valid is saved, taken from the field text when the
                        // result arrives. onResume therefore restores the last valid PIN, not the
                        // last typed one.
                        if (resource.data == true) {
                            viewModel.pin = binding.etPin.text.toString()
                        }
                    }
                    else -> {
                        binding.progressBar.visibility = GONE
                        Toast.makeText(it, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * When there is text, shows the check row and asks the view model to validate the field's
     * current text. Empty or null input only hides the row and requests no check.
     */
    private fun onPinTextChanged(editable: Editable?) {
        if (!editable.isNullOrEmpty()) {
            binding.llPinKeypadCheck.visibility = VISIBLE
            viewModel.checkPinForValid(binding.etPin.text.toString())
        } else {
            binding.llPinKeypadCheck.visibility = GONE
        }
    }

    /**
     * Does nothing once the fragment has no context, and skips each null view argument on its own.
     * strong selects the pin_check_strong background, the ic_pin_strong icon and the valid label;
     * otherwise the weak counterparts are used.
     */
    private fun updatePinStrength(container: LinearLayout?, icon: ImageView?, label: TextView?, strong: Boolean) {
        context?.let {
            if (strong) {
                container?.background = ContextCompat.getDrawable(it, R.drawable.pin_check_strong)
                if (icon != null) FS.Resources_setImageResource(icon, R.drawable.ic_pin_strong)
                label?.setText(R.string.manage_pin_activity_this_pin_is_valid)
            } else {
                container?.background = ContextCompat.getDrawable(it, R.drawable.pin_check_weak)
                if (icon != null) FS.Resources_setImageResource(icon, R.drawable.ic_pin_weak)
                label?.setText(R.string.manage_pin_activity_this_pin_is_not_strong)
            }
        }
    }

}
