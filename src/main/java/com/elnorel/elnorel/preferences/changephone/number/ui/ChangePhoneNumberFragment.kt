/*
 * Lets the user pick a country and type a phone number, formatting and validating the number as it
 * is typed and then asking for a one-time code for it. State is shared through an activity-scoped
 * view model: `countryChanges` carries the chosen country, `countryPickerVisible` shows or hides
 * the picker frame, `phoneNumbers` receives the submitted number and `proceedEvent` signals the
 * next step. `onCreate` registers the observers, and `onStart` supplies a default country and
 * wires the listeners. After that, a valid submit stores the number, calls `requestOtp`, and the
 * `otpRequest` status drives the loading dialog and `proceedEvent`.
 */
package com.elnorel.elnorel.preferences.changephone.number.ui

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.Resource
import com.elnorel.elnorel.preferences.changephone.activity.viewmodel.ChangePhoneViewModel
import com.elnorel.elnorel.preferences.changephone.number.data.CountryCode
import com.elnorel.elnorel.preferences.changephone.number.di.ChangePhoneComponent
import com.elnorel.elnorel.preferences.changephone.number.viewmodel.ChangePhoneNumberViewModel
import com.elnorel.elnorel.utils.hideKeyboard
import com.elnorel.elnorel.utils.showKeyboard
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.android.synthetic.main.change_phone_number_fragment.*
import javax.inject.Inject

private const val TAG = "ChangePhoneNumberFr"

class ChangePhoneNumberFragment : Fragment() {

    private var selectedCountry: CountryCode? = null
    private var loadingDialog: AlertDialog? = null
    /**
     * Set while `afterTextChanged` rewrites the field, because the `setText` call there fires the
     * watcher again and would otherwise loop.
     */
    private var isFormatting: Boolean = false
    /**
     * Set in `beforeTextChanged` when more characters are removed than inserted, so that
     * backspacing is not undone by reformatting.
     */
    private var isDeleting: Boolean = false
    /**
     * Kept so that a repeated `onStart` can remove the previous watcher first; otherwise each
     * start would stack one more watcher on the field.
     */
    private var phoneTextWatcher: TextWatcher? = null

    @Inject
    lateinit var vmFactory: ChangePhoneNumberViewModel.ChangePhoneNumberViewModelFactory

    @Inject
    lateinit var vmActivityFactory: ChangePhoneViewModel.ChangePhoneActivityViewModelFactory


    /**
     * Injection runs on first access, so `vmFactory` is filled just before it is used; the view
     * model is scoped to this fragment.
     */
    private val viewModel: ChangePhoneNumberViewModel by lazy {
        ChangePhoneComponent.get().createPhoneComponent().inject(this)
        ViewModelProviders.of(this, vmFactory).get(ChangePhoneNumberViewModel::class.java)
    }

    /**
     * Scoped to the host activity, so it is shared with anything else using that activity's view
     * models. If the fragment is unattached on first access, the lazy value stays null for good.
     */
    private val activityViewModel: ChangePhoneViewModel? by lazy {
        activity?.let {
            ChangePhoneComponent.get().createPhoneComponent().inject(this)
            ViewModelProviders.of(it, vmActivityFactory).get(ChangePhoneViewModel::class.java)
        }
    }

    /**
     * Showing builds a new dialog each time, so one dialog is created per show request.
     */
    private fun showLoading(show: Boolean) {
        Log.d(TAG, " show loading $show. Dialog  is null ${loadingDialog == null}")
        if (show) {
            activity?.let {
                val builder = AlertDialog.Builder(it)
                builder.setView(R.layout.progress)
                loadingDialog = builder.create()
                loadingDialog?.show()
            }
        } else {
            // Dismissal is skipped once the activity is finishing.
            if (activity != null && !activity!!.isFinishing) {
                loadingDialog?.dismiss()
            }
        }
    }


    private fun setupPhoneTextWatcher() {
        phoneTextWatcher?.let { et_number?.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btn_text_me?.apply {
                    // The button state is recomputed on every change, including the nested call
                    // caused by `setText` below.
                    this.isEnabled = viewModel.isValidPhoneNumber("${selectedCountry?.prefix}${et_number?.text}", selectedCountry?.countryCode)
                }
                // Reformat only while typing; skip deletions and the change caused by setText below
                if (!isFormatting && !isDeleting) {
                    isFormatting = true
                    try {
                        // The country prefix and region code guide the formatting; if parsing
                        // throws, the text stays as typed and only a log entry is written.
                        val formattedPhoneNumber = viewModel.formatPhoneNumber(selectedCountry?.prefix, "$s", selectedCountry?.countryCode)
                        et_number?.setText(formattedPhoneNumber)
                        // Moves the cursor to the end, since `setText` resets the selection.
                        et_number?.setSelection(formattedPhoneNumber.length)
                    } catch (e: Exception) {
                        Log.e(TAG, "Some exception during parsing phone number, prefix ${selectedCountry?.prefix}, phone number $s")
                    }
                    // The nested `afterTextChanged` from `setText` saw this flag set, so it only
                    // updated the button.
                    isFormatting = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Example: a backspace gives count 1 and after 0, so this is true; typing one
                // digit gives count 0 and after 1, so this is false.
                isDeleting = count > after
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        phoneTextWatcher = watcher
        et_number?.addTextChangedListener(watcher)
        et_number?.requestFocus()
    }


    /**
     * Does nothing unless the prefixed number is valid. A valid number goes to the activity view
     * model before the code request starts.
     */
    private fun submitPhoneNumber() {
        val prefixedPhoneNumber = "${selectedCountry?.prefix}${et_number?.text}"
        if (viewModel.isValidPhoneNumber(prefixedPhoneNumber, selectedCountry?.countryCode)) {
            val phoneNumber = "${selectedCountry?.prefix}${et_number?.text}"
            activityViewModel?.apply {
                phoneNumbers?.value = Resource.PhoneNumbers.create(phoneNumber)
            }
            viewModel.requestOtp(phoneNumber)
        }
    }

    private fun showCountry(country: CountryCode?) {
        country?.let {
            // Shows the country name followed by its dialling prefix.
            et_country?.setText("${it.name} ${it.prefix}")
        }
    }

    /**
     * Shows the picker frame and raises the shared flag that observers use to hide it again; the
     * keyboard is dismissed through the button's view.
     */
    private fun showCountryPicker(){
        frame_layout_country_picker?.visibility =View.VISIBLE
        activityViewModel?.apply {
            this.countryPickerVisible?.value = true
        }
        btn_text_me?.hideKeyboard()
    }

    private fun updatePhoneHint(country: CountryCode?) {
        // libphonenumber's example number for the region gives its national digits without the
        // country code; these are formatted like user input so the hint shows the expected layout.
        val phoneNumberExample = PhoneNumberUtil.getInstance().getExampleNumber(country?.countryCode).nationalNumber.toString()

        val formattedExample = viewModel.formatPhoneNumber(country?.prefix, phoneNumberExample, country?.countryCode)

        til_number?.hint = "${getString(R.string.account_preferences_phone_number_number)} $formattedExample"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        frame_layout_country_picker?.visibility = View.GONE

        Log.d(TAG, "onCreate")

        viewModel.otpRequest.observe(this, Observer {
            Log.d(TAG, "OtpRequest live data. Status ${it.status}, Data: ${it.data}. Message ${it.message}")
            // `LOADING` opens the dialog, `SUCCESS` closes it and decides the next step, and
            // `ERROR` only closes it.
            when (it.status) {
                Resource.Status.LOADING -> showLoading(true)
                Resource.Status.SUCCESS -> {
                    showLoading(false)
                    // Only an explicit true moves on; a false or null result shows the wrong-phone
                    // toast.
                    if (it.data == true) {
                        activityViewModel?.proceedEvent?.postValue(true)
                    } else {
                        Toast.makeText(activity, getString(R.string.change_phone_number_wrong_phone), Toast.LENGTH_LONG).show()
                    }
                }
                Resource.Status.ERROR -> {
                    showLoading(false)
                }
            }
        })
        // On a new country, the selection and hint are updated, the picker is closed and the
        // number is cleared, because digits formatted for the old country no longer apply.
        activityViewModel?.countryChanges?.observe(this, Observer { country ->
            country?.let {
                selectedCountry = country
                updatePhoneHint(it)
                frame_layout_country_picker?.visibility = View.GONE
                activityViewModel?.countryPickerVisible?.value = false

                et_number?.text?.clear()
                showCountry(country)
                et_number?.requestFocus()
                et_number?.also {
                    it.showKeyboard()
                }
            }

        })

        activityViewModel?.proceedEvent?.observe(this, Observer {
            // A false event returns the user to the number field with the keyboard open.
            if (!it) {
                et_number?.requestFocus()
                et_number?.also {
                    it.showKeyboard()
                }
            }
        })
        activityViewModel?.countryPickerVisible?.observe(this, Observer {
            // Hides the frame whenever anyone sets the shared flag to false.
            if (it == false) {
                frame_layout_country_picker?.visibility = View.GONE
            }
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = let {
        inflater.inflate(R.layout.change_phone_number_fragment, container, false)
    }

    /**
     * Re-evaluates the button when returning to the screen, using the field text as it stands.
     */
    override fun onResume() {
        super.onResume()
        btn_text_me?.apply {
            val phoneNumber = "${et_number?.text}"
            this.isEnabled = viewModel.isValidPhoneNumber(phoneNumber, selectedCountry?.countryCode)
        }
    }

    override fun onStart() {
        super.onStart()

        // Defaults to the US only when no country is held yet. `postValue` is delivered later, so
        // the selection and hint are also set directly here; the posted value then reaches the
        // `countryChanges` observer, which clears the field.
        if (activityViewModel?.countryChanges?.value == null) {
            val country = CountryCode( getString(R.string.change_phone_number_us), getString(R.string.change_phone_number_us_prefix), "US")

            selectedCountry = country
            activityViewModel?.countryChanges?.postValue(country)

            showCountry(country)
            updatePhoneHint(country)
        }

        setupPhoneTextWatcher()
        et_country?.setOnClickListener {
            showCountryPicker()
        }
        til_country?.setOnClickListener {
            showCountryPicker()
        }
        btn_text_me?.setOnClickListener {
            submitPhoneNumber()
        }
        // Starts disabled; the text watcher enables it once the number validates.
        btn_text_me?.isEnabled = false
        // The keyboard's Done action submits like the button, and returning true consumes the
        // action.
        et_number?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPhoneNumber()
                return@OnEditorActionListener true
            }

            return@OnEditorActionListener false
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
