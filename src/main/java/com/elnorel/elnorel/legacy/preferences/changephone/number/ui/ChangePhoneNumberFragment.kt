/*
 * Lets the user pick a country and type a phone number, formats the number as it is typed, and
 * requests a one-time code for it. Two view models drive it: PhoneNumberViewModel validates,
 * formats and sends the code request, while ChangePhoneSharedViewModel, scoped to the activity,
 * carries the selected country, the overlay visibility flag and focus requests between this screen
 * and others. Observers registered in onCreate react to those LiveData values, and onStart wires
 * the click, editor and text listeners each time the fragment starts. Tapping the country field
 * shows the loading_layout overlay and posts layoutVisible true, and a new country hides it again,
 * clears the number and refocuses the input.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.number.ui

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.Country
import com.elnorel.elnorel.utils.KeyboardUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import injection.ChangePhoneInjector
import javax.inject.Inject
import sharedviewmodels.ChangePhoneSharedViewModel
import viewmodels.PhoneNumberViewModel

class ChangePhoneNumberFragment : Fragment() {

    /**
     * Filled by the injector call inside the viewModel delegate, so it must not be read before
     * viewModel is first accessed.
     */
    @Inject
    lateinit var vmFactory: PhoneNumberViewModel.PhoneNumberViewModelFactory

    // The factories are injected on first access, before the view model is created
    private val viewModel by lazy {
        ChangePhoneInjector.instance().component().inject(this)
        ViewModelProviders.of(this, vmFactory).get(PhoneNumberViewModel::class.java)
    }

    /**
     * Filled by the same injector call, which is repeated in activityViewModel so that either
     * delegate can run first.
     */
    @Inject
    lateinit var vmActivityFactory: ChangePhoneSharedViewModel.ViewModelFactory

    /**
     * Shared with other fragments of the same activity. It is null when the fragment is not
     * attached, so every use goes through safe calls and does nothing in that case.
     */
    private val activityViewModel by lazy {
        val activity = activity
        if (activity != null) {
            ChangePhoneInjector.instance().component().inject(this)
            ViewModelProviders.of(activity, vmActivityFactory)
                .get(ChangePhoneSharedViewModel::class.java)
        } else null
    }

    /**
     * Last selected country; its dial code and region code feed validation, formatting and the
     * submitted number.
     */
    private var country: Country? = null

    /**
     * Progress dialog shown while the code request is loading; at most one is referenced at a
     * time.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * True only while afterTextChanged is rewriting the field, so the nested afterTextChanged
     * caused by setText skips formatting.
     */
    private var isFormatting = false

    /**
     * Set before every edit; true when the edit removes more characters than it inserts.
     */
    private var isDeleting = false

    /**
     * Kept so that setupPhoneTextWatcher can detach the previous watcher before adding a new one.
     */
    private var phoneTextWatcher: TextWatcher? = null

    companion object

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.change_phone_number_fragment, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view?.findViewById<FrameLayout>(R.id.loading_layout)?.apply {
            visibility = View.GONE
        }

        Log.d("ChangePhoneNumberFr", "onCreate")

        // Observers are tied to the fragment's own lifecycle, so they deliver only while it is at
        // least started and are removed on destroy.
        viewModel.otpResponse.observe(this) { response ->
            onOtpResponse(response)
        }

        activityViewModel?.selectedCountry?.observe(this) { country ->
            onCountryChanged(country)
        }

        activityViewModel?.editFocusRequest?.observe(this) { shouldRequest ->
            onEditFocusRequest(shouldRequest)
        }

        activityViewModel?.layoutVisible?.observe(this) { isVisible ->
            onLayoutVisibility(isVisible)
        }
    }

    /**
     * Acts only on false, by refocusing the number field and opening the keyboard; a true value,
     * such as the one onOtpResponse posts after a successful request, is ignored here.
     */
    private fun onEditFocusRequest(hasFocus: Boolean) {
        if (!hasFocus) {
            view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.requestFocus()
            view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.run {
                KeyboardUtils.showKeyboard(this)
            }
        }
    }

    /**
     * Hides the overlay only on an explicit false; true and null leave it as it is.
     */
    private fun onLayoutVisibility(isVisible: Boolean?) {
        if (isVisible == false) {
            view?.findViewById<FrameLayout>(R.id.loading_layout)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Null is ignored. For a real country the field is cleared, because digits formatted for the
     * old region may not fit the new one, and layoutVisible is posted false so other observers see
     * the overlay closed.
     */
    private fun onCountryChanged(country: Country?) {
        if (country != null) {
            this.country = country
            updateHint(country)
            view?.findViewById<FrameLayout>(R.id.loading_layout)?.apply {
                visibility = View.GONE
            }
            activityViewModel?.layoutVisible?.postValue(false)
            view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.text?.clear()
            displayCountry(country)
            view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.requestFocus()
            view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.run {
                KeyboardUtils.showKeyboard(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Defaults to the United States only when nothing is selected yet, so a country already
        // chosen is kept across restarts. Writing the shared value also notifies its active
        // observers.
        if (activityViewModel?.selectedCountry?.value == null) {
            country = Country(
                name = getString(R.string.change_phone_number_us),
                dialCode = getString(R.string.change_phone_number_us_prefix),
                countryCode = "US"
            )
            activityViewModel?.selectedCountry?.value = country
            displayCountry(country)
            updateHint(country)
        }

        // Runs on every start; the helper removes the previous watcher so watchers don't stack up.
        setupPhoneTextWatcher()

        view?.findViewById<TextInputEditText>(R.id.country_input)?.setOnClickListener {
            onCountryClick(it)
        }

        view?.findViewById<TextInputLayout>(R.id.country_layout)?.setOnClickListener {
            onLayoutClick(it)
        }

        view?.findViewById<Button>(R.id.submit_button)?.setOnClickListener {
            onSubmitClick(it)
        }

        // Stays disabled until afterTextChanged or onResume finds the number valid.
        view?.findViewById<Button>(R.id.submit_button)?.isEnabled = false

        view?.findViewById<TextInputEditText>(R.id.phone_number_input)
            ?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // The keyboard's Done action submits just like the button and consumes the event;
            // other actions fall through to default handling.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhoneNumber()
                    true
                } else false
            }
        })
    }

    private fun onLayoutClick(view: View?) {
        showLayout()
    }

    private fun onCountryClick(view: View?) {
        showLayout()
    }

    private fun onSubmitClick(view: View?) = submitPhoneNumber()

    /**
     * Builds the number as dial code followed by the field text, e.g. "+1" and "202 555 0100" give
     * "+1202 555 0100", and sends it only if the view model accepts it for the country's region.
     * The same string goes to the shared otpRequest and to requestOtp, whose progress comes back
     * through otpResponse.
     */
    private fun submitPhoneNumber() {
        val fullNumber = "${country?.dialCode}${
            view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.text
        }"
        val isValid = viewModel.isValidNumber(fullNumber, country?.countryCode)
        if (isValid) {
            val otpNumber = "${country?.dialCode}${
                view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.text
            }"
            activityViewModel?.otpRequest?.postValue(Resource.success(otpNumber))
            viewModel.requestOtp(otpNumber)
        }
    }

    /**
     * Shows the country as its name followed by its dial code, e.g. "United States +1".
     */
    private fun displayCountry(country: Country?) {
        if (country != null) {
            view?.findViewById<TextInputEditText>(R.id.country_input)?.setText(
                "${country.name} ${country.dialCode}"
            )
        }
    }

    /**
     * Hides the keyboard through the submit button's window so the keyboard doesn't cover the
     * overlay.
     */
    private fun showLayout() {
        view?.findViewById<FrameLayout>(R.id.loading_layout)?.apply {
            visibility = View.VISIBLE
        }
        activityViewModel?.layoutVisible?.postValue(true)
        view?.findViewById<Button>(R.id.submit_button)?.run {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    /**
     * Re-checks the button state when the screen returns; here only the field text is validated,
     * without the dial code prefix.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<Button>(R.id.submit_button)?.apply {
            val fullNumber = "${
                view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.text
            }"
            isEnabled = viewModel.isValidNumber(fullNumber, country?.countryCode)
        }
    }

    /**
     * Builds the hint from the library's example number for the region: its national number is
     * formatted through the view model and appended to the label text.
     */
    private fun updateHint(country: Country?) {
        val region =
            PhoneNumberUtil.getInstance().getExampleNumber(country?.countryCode).nationalNumber.toString()
        val example = viewModel.formatNumber(
            country?.dialCode, region, country?.countryCode
        )
        view?.findViewById<TextInputLayout>(R.id.phone_number_layout)?.apply {
            hint = "${getString(R.string.account_preferences_phone_number_number)} $example"
        }
    }

    private fun setupPhoneTextWatcher() {
        // Detaches the watcher from a previous onStart before a new one is attached.
        phoneTextWatcher?.let { view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.removeTextChangedListener(it) }
        val watcher = object :
            TextWatcher {
            // Backspace gives count 1 and after 0, so isDeleting is true; typing a digit gives
            // count 0 and after 1, so it is false.
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Reformatting is skipped while characters are being removed
                isDeleting = count > after
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // The submit button is updated on every change, including the nested change from
            // setText, before formatting is considered.
            override fun afterTextChanged(s: Editable?) {
                view?.findViewById<Button>(R.id.submit_button)?.apply {
                    val fullNumber = "${country?.dialCode}${
                        view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.text
                    }"
                    isEnabled = viewModel.isValidNumber(fullNumber, country?.countryCode)
                }

                // Guards against re-entry caused by setText below
                if (!isFormatting && !isDeleting) {
                    // setText below calls afterTextChanged again synchronously; with the flag set,
                    // that nested call only updates the button.
                    isFormatting = true
                    try {
                        val formatted = viewModel.formatNumber(
                            country?.dialCode, s.toString(), country?.countryCode
                        )
                        view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.setText(
                            formatted
                        )
                        // Moves the cursor to the end, because replacing the whole text would
                        // otherwise reset its position.
                        view?.findViewById<TextInputEditText>(R.id.phone_number_input)
                            ?.setSelection(formatted.length)
                    } catch (e: Exception) {
                        // A formatting failure leaves the typed text unchanged and is only logged;
                        // isFormatting is still reset afterwards.
                        Log.e(
                            "ChangePhoneNumberFr", "Some exception during parsing phone number, " +
                                    "prefix ${country?.dialCode}, phone number $s"
                        )
                    }
                    isFormatting = false
                }
            }
        }
        phoneTextWatcher = watcher
        view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.addTextChangedListener(watcher)
        view?.findViewById<TextInputEditText>(R.id.phone_number_input)?.requestFocus()
    }

    /**
     * Showing dismisses any earlier dialog before building a new one from the progress layout.
     * Hiding dismisses only while the activity exists and is not finishing.
     */
    private fun showLoading(show: Boolean) {
        Log.d(
            "ChangePhoneNumberFr", " show loading $show. Dialog " +
                    " is null ${loadingDialog == null}"
        )
        if (show) {
            activity?.let {
                loadingDialog?.dismiss()
                val builder = AlertDialog.Builder(it)
                builder.setView(R.layout.progress)
                loadingDialog = builder.create()
                loadingDialog?.show()
            }
        } else {
            if (activity?.isFinishing == false) loadingDialog?.dismiss()
        }
    }

    /**
     * Dismissed here so the dialog window does not outlive the fragment.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    /**
     * Maps request states to the UI: LOADING shows the dialog and ERROR hides it. SUCCESS hides it
     * and either posts a focus request when the data is true or shows a wrong-number toast
     * otherwise. Any other status is ignored.
     */
    private fun onOtpResponse(resource: Resource<*>) {
        Log.d(
            "ChangePhoneNumberFr", "OtpRequest live data. Status ${resource.status}, " +
                    "Data: ${resource.data}. Message ${resource.message}"
        )
        when (resource.status) {
            Resource.Status.LOADING -> showLoading(true)
            Resource.Status.SUCCESS -> {
                showLoading(false)
                if (resource.data == true) {
                    activityViewModel?.editFocusRequest?.value = true
                } else {
                    Toast.makeText(
                        activity, getString(R.string.change_phone_number_wrong_phone),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            Resource.Status.ERROR -> showLoading(false)
            else -> {
                // do nothing
            }
        }
    }
}
