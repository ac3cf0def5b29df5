/*
 * Lets the user type or request a PIN for the keypad, checks it through the injected ViewModel and
 * enables next only once it is valid. Every text change and the keyboard's done or next action go
 * to updateClearVisibility, which calls checkPinForValid. The answer comes back on validityResult,
 * and onPinValidated then colours the strength box, sets next on the host and stores the PIN in
 * uniquePin when it is valid. The random PIN button calls loadUniquePin, and onPinLoaded writes
 * the pinString result into the field, which sets off the same validation.
 */
package com.elnorel.elnorel.legacy.keypad.onboarding.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import res.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.keypad.onboarding.viewmodel.ViewModel
import com.elnorel.elnorel.utils.KeyboardUtils
import javax.inject.Inject

class Step2Fragment : Fragment() {

    /**
     * Set in onAttach by the host's fragment injector; because the property is lateinit, reading
     * it before injection throws.
     */
    @Inject
    lateinit var viewModel: ViewModel

    /**
     * Validation results are handled only while an activity is attached; without one the result is
     * dropped.
     */
    private val validityObserver = Observer<Resource<*>> { resource ->
        activity?.let { onPinValidated(it, resource) }
    }

    // region Controllers

    private fun updateClearVisibility(editable: Editable?) {
        // A null or empty field hides the strength box and skips validation, so clearing the field
        // never calls checkPinForValid.
        if (editable.isNullOrEmpty()) {
            view?.findViewById<LinearLayout>(ViewIds.pinCheckLayout)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(ViewIds.pinCheckLayout)?.visibility = View.VISIBLE

            // Reads the text again from the EditText and asks the view model to validate it; the
            // result reaches onPinValidated through validityResult.
            val pin = view?.findViewById<EditText>(ViewIds.pinEditText)?.text.toString()
            viewModel.checkPinForValid(pin)
        }
    }

    private fun updatePinStrength(resultLayout: LinearLayout?, image: ImageView?,
                                  result: TextView?, valid: Boolean) {
        // Returns without changes when no Context is available, because the drawables and colours
        // need one.
        val context = context ?: return
        // true selects the strong background, icon and message, and false selects the weak set.
        if (valid) {
            resultLayout?.background = ContextCompat.getDrawable(context, R.drawable.pin_check_strong)
            image?.setImageResource(R.drawable.ic_pin_strong)
            result?.setText(R.string.manage_pin_activity_this_pin_is_valid)
        } else {
            resultLayout?.background = ContextCompat.getDrawable(context, R.drawable.pin_check_weak)
            image?.setImageResource(R.drawable.ic_pin_weak)
            result?.setText(R.string.manage_pin_activity_this_pin_is_not_strong)
        }
    }

    private fun restorePin() {
        // Puts back the PIN stored by onPinValidated; setting the text fires the text watchers, so
        // the restored PIN is validated again.
        view?.findViewById<EditText>(ViewIds.pinEditText)?.setText(viewModel.uniquePin)
        view?.findViewById<EditText>(ViewIds.pinEditText)?.requestFocus()
        // Moves the cursor to the end, so a 6-character PIN gives selection 6; a null text length
        // falls back to 0.
        view?.findViewById<EditText>(ViewIds.pinEditText)?.setSelection(view?.findViewById<EditText>(ViewIds.pinEditText)?.text?.length ?: 0)

        // Show keyboard
        view?.findViewById<EditText>(ViewIds.pinEditText)?.let { KeyboardUtils.showKeyboard(it) }
    }

    // endregion

    // region Actions

    private fun onRandomPinClicked() {
        // Starts loading a random PIN; the result reaches onPinLoaded through pinString.
        viewModel.loadUniquePin()

        // The button stays greyed out and disabled until a deletion in the field re-enables it in
        // the beforeTextChanged watcher.
        view?.findViewById<TextView>(ViewIds.randomPinButton)?.isEnabled = false
        view?.findViewById<TextView>(ViewIds.randomPinButton)?.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.gray))

        ElnoRelApplication.getAnalytics().logEvent("keypad_onboarding_request_random_pin", null)
    }

    /**
     * Done and next validate the current field text and consume the action by returning true;
     * other actions return false so the default handling still runs.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?) = when (actionId) {
        EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> {
            updateClearVisibility(this.view?.findViewById<EditText>(ViewIds.pinEditText)?.editableText)
            true
        }
        else -> false
    }

    private fun onPinLoaded(resource: Resource<*>) {
        when (resource.status) {
            // While the PIN is loading only the progress bar changes.
            Resource.Status.LOADING -> view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
            Resource.Status.SUCCESS -> {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                // Null data leaves pin null and the field is set empty; otherwise formatPin shapes
                // the text, and setting it fires the watchers that validate it.
                val pin = (resource.data as String?)?.let { viewModel.formatPin(it) }
                view?.findViewById<EditText>(ViewIds.pinEditText)?.setText(pin)
                view?.findViewById<EditText>(ViewIds.pinEditText)?.requestFocus()
                view?.findViewById<EditText>(ViewIds.pinEditText)?.setSelection(view?.findViewById<EditText>(ViewIds.pinEditText)?.text?.length ?: 0)
            }
            else -> {
                // Any status other than loading or success hides the progress bar and shows a
                // generic error toast.
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                Toast.makeText(context,
                        R.string.sign_in_fragment_something_went_wrong,
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * act is used only for the error toast; every other change goes through the fragment's view,
     * so none happens once the view is gone.
     */
    private fun onPinValidated(act: FragmentActivity, resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.LOADING -> {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
                // The strength box is made invisible, not gone, while checking, so it keeps its
                // place in the layout.
                view?.findViewById<LinearLayout>(ViewIds.pinCheckLayout)?.visibility = View.INVISIBLE
            }
            Resource.Status.SUCCESS -> {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE

                // Update UI
                val layout = view?.findViewById<LinearLayout>(ViewIds.pinCheckLayout)
                val image = view?.findViewById<ImageView>(ViewIds.pinCheckImage)
                val text = view?.findViewById<TextView>(ViewIds.pinCheckText)
                // A null result is shown as weak, and next is enabled only when data is exactly
                // true.
                val isValid = resource.data as Boolean?
                updatePinStrength(layout, image, text, isValid ?: false)
                view?.findViewById<LinearLayout>(ViewIds.pinCheckLayout)?.visibility = View.VISIBLE
                (activity as OnboardingView?)?.setNextEnabled(resource.data == true)

                // Save a valid PIN
                if (resource.data == true) {
                    // Only a PIN that passed validation is stored in uniquePin, which restorePin
                    // puts back on resume.
                    view?.findViewById<EditText>(ViewIds.pinEditText)?.text?.let { viewModel.uniquePin = it.toString() }
                }
            }
            else -> {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                Toast.makeText(act,
                        R.string.sign_in_fragment_something_went_wrong,
                        Toast.LENGTH_SHORT).show()

            }
        }
    }

    // endregion

    // region LifecycleOwner

    override fun onAttach(context: Context) {
        // Injection runs on attach so viewModel is set before onViewCreated and onResume read it;
        // the cast requires a KeyPadOnBoardingActivity host.
        super.onAttach(context)

        // Inject view model
        (activity as KeyPadOnBoardingActivity).getFragmentInjector().injectStep2(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.keypad_onboarding_step_2, container, false)
    }

    override fun onPause() {
        super.onPause()

        // Hide keyboard
        view?.findViewById<EditText>(ViewIds.pinEditText)?.let { KeyboardUtils.hideKeyboard(it) }
    }

    override fun onResume() {
        super.onResume()

        // Update navigation availability
        (activity as OnboardingView?)?.setNextEnabled(viewModel.pinUnique)

        // Restore the saved PIN on the next frame
        view?.findViewById<EditText>(ViewIds.pinEditText)?.post {
            // restorePin runs from the field's message queue after onResume has returned, so
            // focus, selection and the keyboard request act on a view that is already showing.
            restorePin()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lambda given to TextChangeWatcher passes each edited text to updateClearVisibility,
        // which starts validation.
        requireView().findViewById<EditText>(ViewIds.pinEditText)?.addTextChangedListener(TextChangeWatcher(
                requireView().findViewById<EditText>(ViewIds.pinEditText)) { editable -> updateClearVisibility(editable) })

        requireView().findViewById<EditText>(ViewIds.pinEditText)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                // count is the number of characters being replaced and after is the new length. For example, a
                // backspace gives 1 > 0, which re-enables the random PIN button disabled in
                // onRandomPinClicked.
                if (count > after) {
                    this@Step2Fragment.view?.findViewById<TextView>(ViewIds.randomPinButton)?.isEnabled = true
                    this@Step2Fragment.view?.findViewById<TextView>(ViewIds.randomPinButton)?.setTextColor(
                            ContextCompat.getColor(requireActivity(), R.color.old_blue))
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<TextView>(ViewIds.randomPinButton)?.setOnClickListener { onRandomPinClicked() }

        requireView().findViewById<EditText>(ViewIds.pinEditText)?.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }
        // pinString is observed with the view's lifecycle, so this observer is removed when the
        // view is destroyed.
        viewModel.pinString.observe(viewLifecycleOwner) {
            onPinLoaded(it)
        }

        activity?.let {
            // validityResult is observed with the activity as owner, so its observer follows the
            // activity's lifecycle and not this view's.
            viewModel.validityResult.observe(it, validityObserver)
        }
    }

    // endregion
}
