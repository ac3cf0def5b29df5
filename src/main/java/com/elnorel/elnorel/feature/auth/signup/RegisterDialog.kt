/*
 * Shows a bottom-sheet form that accepts an e-mail address or phone number and registers it
 * through SignUpUseCase. Typing re-runs validateInput, which enables the action button and records
 * whether the text is an e-mail. The IME action or the button then calls submit. submit normalizes
 * phone numbers, sends the value with the account type from SignInRepositoryImp, and passes a
 * non-empty result to the callback given to newInstance.
 */
package com.elnorel.elnorel.feature.auth.signup

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.DialogFragment
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRepositoryImp
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.RegisterDialogBinding
import org.koin.android.ext.android.inject
import app.support.Logger2
import app.support.PhoneNumberParser
import unitselection.BaseUseCase
import app.signup.usecase.SignUpUseCase
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

class RegisterDialog : BottomSheetDialogFragment() {

  companion object {
    /**
     * The callback is held only in the onRegistered field, not in the fragment's arguments; it is
     * called from submit's onSuccess.
     */
    fun newInstance(launchActivity:(response:String, contact:String, isEmail:Boolean) -> Unit): RegisterDialog {
      val dialog = RegisterDialog()
      dialog.onRegistered = launchActivity
      return dialog
    }
  }

  /**
   * Written as a side effect of every validateInput call, so it reflects the text at the most
   * recent check.
   */
  private var isEmailInput = false

  private var _binding: RegisterDialogBinding? = null

  /**
   * Throws if read before onCreateView or after onDestroy; the asynchronous onError path therefore
   * uses _binding directly with safe calls.
   */
  private val binding get() = _binding!!

  private var onRegistered:((String, String, Boolean) -> Unit)? = null

  private val viewModel: SignUpUseCase by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

  private val signInRepository: SignInRepositoryImp by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

  private fun configureBottomSheet() {
    (dialog as BottomSheetDialog).behavior.apply {
      state = BottomSheetBehavior.STATE_EXPANDED
      isFitToContents = true
      isDraggable = true
    }
  }

  private fun submit() {
    if(!validateInput()) {
      binding.emailLayout.error = getString(R.string.register_fragment_email_or_phone_required)
      binding.inputField.requestFocus()
      return
    } else {
      binding.emailLayout.error = null
    }

    var input = binding.inputField.text.toString()
    if (!isEmailInput) {
      val p = PhoneNumberParser()
      // A number that fails validation stops here with the field's error; only a valid number
      // replaces the input with its formatted value.
      val (isValid, formatted) = p.normalizePhoneNumber(input, requireActivity())
      if (!isValid) {
        Logger2.info("RegisterDialog", "Phone validation problem $formatted")
        binding.emailLayout.error = getString(R.string.register_fragment_email_or_phone_required)
        binding.inputField.requestFocus()
        return
      }

      input = formatted
    }

    viewModel.execute(SignUpUseCase.SignUpParams(
      input,
      signInRepository.getAccountType(),
      object: BaseUseCase.Callback {
        // An empty result is dropped with no error shown; otherwise the callback gets the result,
        // the submitted value (formatted if it was a phone) and the e-mail flag.
        override fun onSuccess(result: String) {
          Logger2.debug("RegisterDialog", "liveData $result")
          if (result.isNotEmpty()) {
            onRegistered?.invoke(result, input, isEmailInput)
          }
        }

        override fun onError(error: Throwable) {
          when (error) {
            is UnknownHostException -> Logger2.error("RegisterDialog", error.message)
            is SSLHandshakeException -> Logger2.error("RegisterDialog", error.message)
            else -> {}
          }
          // Every failure ends with the generic message; the safe call skips it if the view is
          // already gone.
          _binding?.emailLayout?.error = getString(R.string.something_went_wrong)
        }
      }))


    viewModel.cancel()
  }

  private fun bindListeners() {
    // Only NEXT and DONE are consumed and trigger submit; other actions return false so the
    // keyboard's default handling runs.
    binding.inputField.setOnEditorActionListener { _, actionId, _ ->
      var handled = false

      when (actionId) {
        EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
          handled = true
          submit()
        }
        else -> { }
      }

      handled
    }

    binding.inputField.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable) {
        // Clears a shown error only once the text is non-empty and valid; an invalid edit leaves
        // any earlier error in place.
        if (editable.isNotEmpty() && validateInput()) {
          binding.emailLayout.error = null
        }
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        binding.actionButton.isEnabled = validateInput()
      }
    })

    binding.actionButton.setOnClickListener {
      submit()
    }
  }

  // Accepts an e-mail address or a phone number longer than 8 characters; remembers which one it was.
  private fun validateInput(): Boolean {
    binding.inputField.text.toString().let {
      isEmailInput = Patterns.EMAIL_ADDRESS.matcher(it).matches()
      // Example: "5551234567" (10 characters) passes if the phone pattern matches, while
      // "12345678" fails because 8 is not more than 8.
      return Patterns.EMAIL_ADDRESS.matcher(it).matches() || (Patterns.PHONE.matcher(it).matches() && it.length > 8)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    _binding = RegisterDialogBinding.inflate(inflater)
    _binding!!.lifecycleOwner = viewLifecycleOwner

    return binding.root
  }

  override fun onDestroy() {
    super.onDestroy()
    _binding = null
  }

  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)

    // Runs after both the view and the dialog exist, so the listeners and the bottom-sheet
    // behaviour can both be reached here.
    bindListeners()
    configureBottomSheet()
  }
}
