/*
 * Drives the screen where the user types the one-time code sent to a new phone number, with a
 * thirty-second cooldown before a code can be resent. Two view models cooperate here. The
 * activity-scoped ChangePhoneActivityViewModel is shared with the host and supplies the sent-code
 * result and the code field's visibility flag, while the fragment's own ChangePhoneOtpViewModel
 * validates, confirms and resends codes. Observers are registered in onCreate, and the click,
 * editor and text listeners are attached in onStart once the view exists. An accepted code shows a
 * toast and finishes the host activity, and loading states from either own-model stream show or
 * hide a single progress dialog.
 */
package com.elnorel.elnorel.preferences.changephone.otp.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.Resource
import com.elnorel.elnorel.preferences.changephone.activity.viewmodel.ChangePhoneActivityViewModel
import com.elnorel.elnorel.preferences.changephone.otp.di.DaggerChangePhoneOtpComponent
import com.elnorel.elnorel.preferences.changephone.otp.viewmodel.ChangePhoneOtpViewModel
import com.elnorel.elnorel.utils.DeviceUtils
import com.google.android.material.textfield.TextInputEditText
import javax.inject.Inject

class ChangePhoneOtpFragment : androidx.fragment.app.Fragment() {

    /**
     * Filled in by the Dagger component inside the viewModelOtp initializer, so it must not be
     * read before viewModelOtp is first accessed.
     */
    @Inject
    lateinit var vmFactory: ChangePhoneOtpViewModel.Factory

    /**
     * Holds the most recently shown progress dialog so that showLoading(false) can dismiss it.
     */
    private var loadingDialog: android.app.AlertDialog? = null
    /**
     * Kept so that onStart can remove the watcher it added on an earlier start before adding a new
     * one.
     */
    private var otpTextWatcher: TextWatcher? = null

    /**
     * Counts down 30 seconds in one-second steps, showing the remaining seconds on the resend
     * button and keeping it disabled until the count ends. Calling start again restarts the count
     * from 30 seconds.
     */
    private val resendTimer = object : CountDownTimer(30000, 1000) {
        override fun onFinish() {
            // The timer can fire while the fragment is detached, and with no activity there is no
            // context for strings or colors, so the update is skipped.
            val context = activity ?: return

            // Restores the plain label without the countdown suffix and re-enables the button in
            // blue, so another resend is allowed.
            val txt = context.getText(R.string.account_preferences_phone_number_confirmation_did_n_t_receive_code)
            view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.text = txt.toString()
            view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.isEnabled = true
            view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.setTextColor(ContextCompat.getColor(context, R.color.blue))
        }

        // CountDownTimer passes the milliseconds left until finish as this argument.
        override fun onTick(seconds: Long) {
            val context = activity ?: return

            val message = context.getText(R.string.account_preferences_phone_number_confirmation_did_n_t_receive_code)
            // Integer division truncates, so 29500 ms left gives 29 and the label ends in "(29)".
            val time = seconds / 1000
            view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.text = "$message ($time)"
            // The button is disabled and recolored only on the first tick after it was enabled, so
            // later ticks just rewrite the text.
            if (view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.isEnabled == true) {
                view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.isEnabled = false
                view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.setTextColor(ContextCompat.getColor(context, R.color.disabled_otp))
            }
        }
    }

    /**
     * Scoped to this fragment and created on first access, which happens in onCreate when its
     * observers are registered.
     */
    private val viewModelOtp: ChangePhoneOtpViewModel by lazy {
        // Injects vmFactory before the view model is created
        DaggerChangePhoneOtpComponent.builder().build().inject(this)
        ViewModelProviders.of(this, vmFactory).get(ChangePhoneOtpViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.change_phone_number_otp_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The shared view model is scoped to the host activity, so without an activity the two
        // shared observers are not registered. Observers use the fragment itself as lifecycle
        // owner rather than its view, which is why every callback reaches widgets through view?.
        val context = activity

        if (context != null) {
            val viewModel = ViewModelProviders.of(context).get(ChangePhoneActivityViewModel::class.java)
            viewModel
                    .otpSentResult()
                    .observe(
                            this,
                            object : Observer<Resource<String>> {
                                override fun onChanged(resource: Resource<String>?) {
                                    if (resource != null) {
                                        when (resource.status) {
                                            Resource.Status.SUCCESS -> {

                                                // On a successful send, resource.data is formatted
                                                // into the description text and the resend cooldown
                                                // starts. Other statuses are ignored.
                                                view?.findViewById<TextView>(R.id.tv_otp_description)?.text =
                                                        getString(R.string.account_preferences_phone_number_confirmation_description,
                                                                resource.data)

                                                resendTimer.start()
                                            }
                                        }
                                    }
                                }
                            }
                    )

            viewModel
                    .isOtpVisible()
                    .observe(
                            this,
                            object : Observer<Boolean> {
                                override fun onChanged(visible: Boolean) {
                                    // Only true acts: the code field takes focus and the keyboard
                                    // opens on it. False changes nothing here.
                                    if (visible) {
                                        view?.findViewById<TextInputEditText>(R.id.et_otp)?.requestFocus()
                                        if (view?.findViewById<TextInputEditText>(R.id.et_otp) != null) {
                                            view?.findViewById<TextInputEditText>(R.id.et_otp)?.let { it1 ->
                                                DeviceUtils.showKeyboard(it1)
                                            }
                                        }
                                    }
                                }
                            }
                    )
        }

        viewModelOtp
                .confirmResult()
                .observe(
                        this,
                        object : Observer<Resource<Boolean>> {
                            override fun onChanged(resource: Resource<Boolean>?) {
                                // The non-null assertion means a null emission throws here.
                                when (resource!!.status) {
                                    Resource.Status.SUCCESS -> {
                                        showLoading(false)
                                        // True data means the code was accepted, so the own view
                                        // model is told, a success toast shows and the host
                                        // activity finishes. Any other value, including null data,
                                        // shows the wrong-code toast.
                                        if (resource.data == true) {
                                            activity?.let {
                                                viewModelOtp.onOtpConfirmed()

                                                Toast.makeText(it,
                                                        getString(R.string.change_phone_otp_successfully_changed),
                                                        Toast.LENGTH_LONG).show()
                                                it.finish()
                                            }
                                        } else {
                                            activity?.let {
                                                Toast.makeText(it,
                                                        getString(R.string.change_phone_otp_wrong_otp),
                                                        Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    }
                                    // An error only hides the progress dialog, and no message is
                                    // shown.
                                    Resource.Status.ERROR -> {
                                        showLoading(false)
                                    }
                                    Resource.Status.LOADING -> {
                                        showLoading(true)
                                    }
                                }
                            }
                        }
                )

        Logger.log(CLASS_TAG, "onCreate", this)

        viewModelOtp
                .changeResult()
                .observe(
                        this,
                        object : Observer<Resource<Boolean>> {
                            // This stream only drives the progress dialog. Its data is logged but
                            // never read.
                            override fun onChanged(resource: Resource<Boolean>?) {
                                Logger.log(CLASS_TAG, "observe. $resource", "This: ", this@ChangePhoneOtpFragment)
                                when (resource!!.status) {
                                    Resource.Status.SUCCESS -> {
                                        showLoading(false)
                                    }
                                    Resource.Status.ERROR -> {
                                        showLoading(false)
                                    }
                                    Resource.Status.LOADING -> {
                                        showLoading(true)
                                    }
                                }
                            }
                        }
                )
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluates the confirm button from the text already in the field, since the text
        // watcher only runs on edits.
        view?.findViewById<Button>(R.id.btn_confirm)?.isEnabled = viewModelOtp.isOtpValid(view?.findViewById<TextInputEditText>(R.id.et_otp)?.text.toString())
    }

    override fun onStart() {
        super.onStart()

        // Listeners are set again on every start. Setting a click or editor listener replaces the
        // previous one, so repeated starts do not stack them.
        view?.findViewById<TextView>(R.id.btn_change_my_number)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val context = activity
                        if (context != null) {
                            // The own view model is notified first, then the shared visibility
                            // flag is set to false for every observer of it.
                            viewModelOtp.onChangeNumberClicked()
                            val viewModel =
                                    ViewModelProviders.of(context).get(ChangePhoneActivityViewModel::class.java)
                            viewModel.isOtpVisible().value = false
                        }
                    }
                }
        )

        view?.findViewById<TextInputEditText>(R.id.et_otp)?.setOnEditorActionListener(
                object : TextView.OnEditorActionListener {
                    override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                        // The keyboard Done action submits the code the same way as the confirm
                        // button and returns true to consume the event. Any other action returns
                        // false and keeps its default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            viewModelOtp.confirmOtp(view?.findViewById<TextInputEditText>(R.id.et_otp)?.text.toString())
                            return true
                        }

                        return false
                    }
                }
        )

        view?.findViewById<Button>(R.id.btn_confirm)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                viewModelOtp.confirmOtp(view?.findViewById<TextInputEditText>(R.id.et_otp)?.text.toString())
            }
        })

        // Text watchers accumulate rather than replace one another, so the one from an earlier
        // start is removed first. Without this, each restart would add another watcher.
        otpTextWatcher?.let { view?.findViewById<TextInputEditText>(R.id.et_otp)?.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            // Enables confirm only while the view model accepts the current text as a valid code.
            override fun afterTextChanged(s: Editable?) {
                view?.findViewById<Button>(R.id.btn_confirm)?.isEnabled =
                        viewModelOtp.isOtpValid(view?.findViewById<TextInputEditText>(R.id.et_otp)?.text.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        otpTextWatcher = watcher
        view?.findViewById<TextInputEditText>(R.id.et_otp)?.addTextChangedListener(watcher)

        view?.findViewById<TextView>(R.id.btn_did_n_t_receive)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val context = activity
                        if (context != null) {
                            // Restarts the cooldown immediately, then asks for a new code using
                            // the data from the last sent-code result. If no result has arrived
                            // yet, null is passed.
                            resendTimer.start()
                            val otpSent =
                                    ViewModelProviders.of(context).get(ChangePhoneActivityViewModel::class.java)
                            viewModelOtp.resendOtp(otpSent.otpSentResult().value?.data)
                        }
                    }
                }
        )
    }

    override fun onDestroyView() {
        // Stops the countdown so it no longer ticks once this view is gone.
        resendTimer.cancel()
        super.onDestroyView()
    }

    /**
     * Used by both own-model observers, so a LOADING from either shows the dialog and a SUCCESS or
     * ERROR from either hides it.
     */
    private fun showLoading(isLoading: Boolean) {

        Logger.log(CLASS_TAG,"loading indicator $isLoading", this)

        if (isLoading) {
            activity?.let {
                val builder = android.app.AlertDialog.Builder(it)
                builder.setView(R.layout.progress)
                // Each show dismisses any earlier dialog before creating a new one and storing
                // its reference; only the stored one is dismissed later.
                loadingDialog?.dismiss()
                loadingDialog = builder.create()

                loadingDialog?.show()
            }
        } else {

            activity?.let {
                // When the activity is finishing, as after an accepted code, the dismiss call is
                // skipped.
                if (!it.isFinishing) {
                    loadingDialog?.dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * Tag passed to Logger with every log line from this fragment.
         */
        private const val CLASS_TAG = "changePhoneOtpFragment"
    }
}
