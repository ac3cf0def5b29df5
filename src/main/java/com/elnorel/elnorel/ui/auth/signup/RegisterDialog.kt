/*
 * Shows a bottom-sheet sign-up form that accepts an email address or a phone number and sends it
 * through the injected sign-up use case. On success it opens the first-time-user screen with the
 * response, the login id and an email-or-phone flag. onCreate injects dependencies and sets the
 * style, onCreateView inflates the binding, and onViewStateRestored wires the listeners and sizes
 * the sheet. validateInput also sets isEmail, which submitSignUp and the success callback read, so
 * it must run before either of them.
 */
package com.elnorel.elnorel.ui.auth.signup

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.auth.registration.FirstTimeUserActivity
import com.elnorel.elnorel.legacy.preferences.AccountType
import logging3.AppLogger
import com.elnorel.elnorel.utils.PhoneValidator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import app.repository.AmenitiesRepository
import app.databinding.RegisterDialogBinding
import di.AppInjector
import app.signup.usecase.SignUpUseCase

import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

class RegisterDialog: BottomSheetDialogFragment() {

    /**
     * Lets the sheet reach full height, opens it half-expanded at 60% of the parent height, and
     * stops a full drag 5% of the screen height below the top. For example, on a 2000-pixel-high
     * display expandedOffset is 100.
     */
    private fun expandBottomSheet()
    {
        val frame = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        if (frame != null)
        {
            frame.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        }
        else
        {
            AppLogger.warn("AddGuestsBottomSheet","problem expanding bottom sheet, can't find dialog's parent frame")
        }

        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog as its
        // dialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val behavior = bottomSheetDialog.behavior

        // With fitToContents left on, the half-expanded state and expandedOffset are not used, so
        // this must be turned off first.
        behavior.isFitToContents = false
        behavior.halfExpandedRatio = 0.6f

        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

        behavior.expandedOffset =
            (Resources.getSystem().displayMetrics.heightPixels * 0.05).toInt()
        behavior.isDraggable = true
    }

    /**
     * Does nothing when the fragment has no context; the single button only closes the alert.
     */
    private fun showKnowNothingDialog()
    {
        val builder : AlertDialog.Builder? = context?.let {
            AlertDialog.Builder(it)
        }

        builder?.setTitle(R.string.register_fragment_know_nothing_dialog_title)
        builder?.setMessage(R.string.register_fragment_know_nothing_dialog_message)

        builder?.setPositiveButton(R.string.register_fragment_know_nothing_dialog_pos_button)
        {
            dialog, _ ->
            dialog.dismiss()
        }

        builder?.show()
    }

    /**
     * Validates again, which also refreshes isEmail, then picks the login id. Email text is sent
     * as typed, while phone text goes through PhoneValidator, and a phone failure stops here with
     * the field error shown.
     */
    private fun submitSignUp()
    {
        if (!validateInput())
        {
            binding.emailLayout.error = getString(R.string.register_fragment_email_or_phone_required)
            binding.emailEditText.requestFocus()

        } else {
            binding.emailLayout.error = null
            val loginId: String
            if (isEmail)
            {
                loginId = binding.emailEditText.text.toString()
            }
            else
            {
                val phoneValidator = PhoneValidator()
                // The first value tells whether the number is valid, and the second is logged on
                // failure or used as the login id on success.
                val result = phoneValidator.validate(binding.emailEditText.text.toString(), requireActivity())

                if (!result.first)
                {
                    AppLogger.error("RegisterDialog","Phone validation problem ${result.second}")
                    binding.emailLayout.error = getString(R.string.register_fragment_email_or_phone_required)
                    binding.emailEditText.requestFocus()
                    return
                }

                loginId = result.second
                println(loginId)
            }

            // Every sign-up from this dialog is sent with AccountType.TEST.
            signUpUseCase.execute(
                SignUpUseCase.Params(
                    loginId,
                    AccountType.TEST,
                    object : AmenitiesRepository.Callback<String>
                    {
                        override fun onSuccess(response: String) {
                            AppLogger.debug("RegisterDialog", "liveData $response")

                            // A null or empty response leaves the dialog as it is, with no
                            // navigation and no error.
                            if (!response.isNullOrEmpty())
                            {

                                val myIntent = Intent(context, FirstTimeUserActivity::class.java)
                                myIntent.putExtra(FirstTimeUserActivity().statusExtraKey, response)
                                myIntent.putExtra(FirstTimeUserActivity().loginExtraKey, loginId)

                                // isEmail is read when the callback runs, so it reflects the most
                                // recent validateInput call.
                                myIntent.putExtra(FirstTimeUserActivity().loginTypeExtraKey, isEmail)
                                startActivity(myIntent)

                            }
                        }

                        override fun onError(t: Throwable) {
                            // Unknown-host and TLS handshake failures are logged as info; other
                            // errors are logged as errors.
                            if (t is UnknownHostException || t is SSLHandshakeException)
                            {
                                AppLogger.info("RegisterDialog", t.message)
                            }
                            else
                            {
                                AppLogger.error("RegisterDialog", "Sign up failed ${t.message}")
                            }
                            // Safe calls are used because the callback can run after _binding has
                            // been cleared.
                            _binding?.emailLayout?.error = getString(R.string.something_went_wrong)
                        }
                    }
                )
            )

            signUpUseCase.dispose()
        }
    }

    private fun setupListeners() {
        // NEXT and DONE keyboard actions submit the form just like the button; other actions are
        // left to the default handling.
        binding.emailEditText.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                    submitSignUp()
                    true
                }
                else -> false
            }
        }

        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Recomputed on every keystroke, so the button is enabled only while the text
                // matches the email or phone rule.
                binding.signUpButton.isEnabled = validateInput()
            }

            override fun afterTextChanged(s: Editable) {
                // Clears an earlier error as soon as the text becomes valid; invalid text keeps
                // any error until the next submit.
                if(s.isNotEmpty() && validateInput())
                {
                    binding.emailLayout.error = null
                }
            }
        })

        binding.signUpButton.setOnClickListener {
            submitSignUp()
        }

        binding.helpButton.setOnClickListener {
            showKnowNothingDialog()
        }
    }

    /**
     * Email is tested first. Any other text sets isEmail to false and passes only if it matches
     * the phone pattern and has more than 8 characters, so a 9-character number can pass while an
     * 8-character one fails.
     */
    private fun validateInput(): Boolean {
        val contactCheck = binding.emailEditText.text.toString()

        // check if email or phone
        if(Patterns.EMAIL_ADDRESS.matcher(contactCheck).matches())
        {
            isEmail = true
            return true
        }
        isEmail = false
        if(Patterns.PHONE.matcher(contactCheck).matches() && contactCheck.length > 8)
        {
            return true
        }

        return false
    }

    /**
     * Written only by validateInput.
     */
    private var isEmail : Boolean = false

    private var _binding: RegisterDialogBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroy has cleared _binding.
     */
    private val binding get() = _binding!!

    /**
     * Set by the injector in onCreate and must be in place before submitSignUp runs.
     */
    lateinit var signUpUseCase : SignUpUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppInjector.getInstance().appComponent().inject(this)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = RegisterDialogBinding.inflate(inflater)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Runs after the view exists, so the binding and the dialog are both available for the
     * listeners and the sheet sizing.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        setupListeners()
        expandBottomSheet()
    }

    companion object {
        fun create(): RegisterDialog {
            return RegisterDialog()
        }
    }
}
