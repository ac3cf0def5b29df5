/*
 * Screen where the user types the confirmation code after changing a phone number, and then
 * submits it or asks for it again. It observes an activity-scoped ChangePhoneSharedViewModel for
 * the sent-code data and the visibility flag, and its own ChangePhoneOtpViewModel for the submit
 * result and load state. Together these drive a shared loading dialog, toasts and finishing the
 * host activity. A 30-second countdown disables the resend link. It starts when a sent-code
 * SUCCESS arrives and on every resend click, and it is cancelled with the view. Listeners are
 * attached in onStart, and the submit button stays enabled only while isOtpValid accepts the
 * current input.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.otp.ui

import android.app.AlertDialog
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
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.Resource
import logging3.AppLogger
import com.elnorel.elnorel.utils.KeyboardUtils
import com.google.android.material.textfield.TextInputEditText

import di.Injector
import otpviewmodel.ChangePhoneOtpViewModel
import sharedviewmodel.ChangePhoneSharedViewModel

import javax.inject.Inject

class ChangePhoneOtpFragment : Fragment() {
    /**
     * Holds at most one dialog; sendResult and loadState both show and hide this same instance.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Keeps the last watcher added so that onStart can detach it before attaching a fresh one.
     */
    private var otpWatcher: TextWatcher? = null

    /**
     * Ticks once a second over RESEND_TIMEOUT; every callback re-reads activity and view and
     * returns quietly once the fragment is detached.
     */
    private val resendTimer = object : CountDownTimer(RESEND_TIMEOUT, 1000) {
        override fun onFinish() {
            val activity = activity ?: return

            val text = activity.getText(R.string.account_preferences_phone_number_confirmation_did_n_t_receive_code)
            // When the countdown ends, the plain label comes back and the link is enabled again in
            // the normal colour.
            view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.text = "${text}"
            view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.isEnabled = true
            view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.setTextColor(ContextCompat.getColor(activity, R.color.old_blue))
        }

        override fun onTick(millisUntilFinished: Long) {
            val activity = activity ?: return
            val text = activity.getText(R.string.account_preferences_phone_number_confirmation_did_n_t_receive_code)
            // Integer division truncates, so 29 500 ms left shows "(29)".
            val formattedMillis = millisUntilFinished / 1000
            view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.text = "${text} ($formattedMillis)"

            // The disable and recolour run only while the link is still enabled, so each countdown
            // does them once rather than on every tick.
            if (view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.isEnabled == true) {
                view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.isEnabled = false
                view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.setTextColor(ContextCompat.getColor(activity, R.color.disabled_otp))
            }
        }
    }

    /**
     * Injection runs inside the lazy block, so vmFactory is set before ViewModelProviders reads
     * it; touching vmFactory before viewModel would throw, because it is lateinit.
     */
    private val viewModel: ChangePhoneOtpViewModel by lazy {
        Injector.get().changePhoneOtpSubComponent().inject(this)
        ViewModelProviders.of(
                this,
                vmFactory
        )[ChangePhoneOtpViewModel::class.java]
    }

    @Inject
    lateinit var vmFactory: ChangePhoneOtpViewModel.Factory

    override fun onDestroyView() {
        // Stops the countdown so it does not keep ticking against a view that no longer exists.
        resendTimer.cancel()
        super.onDestroyView()
    }

    private fun showLoading(show: Boolean) {
        AppLogger.logObjects(TAG, "loading indicator $show", this)
        if (show) {
            val activity = activity ?: return

            // Each call dismisses any earlier dialog, then builds a new one and replaces the
            // stored reference.
            loadingDialog?.dismiss()
            loadingDialog = AlertDialog.Builder(activity).run {
                setView(R.layout.progress)
                create()
            }
            loadingDialog?.show()
        } else {
            val activity = activity ?: return
            // Hiding is skipped while the activity is finishing.
            if (activity.isFinishing) return

            loadingDialog?.dismiss()
        }
    }

    private fun handleOtpSent(resource: Resource<String>?) {
        if (resource?.status == Resource.Status.SUCCESS) {
            // The string carried by the resource fills the description text, and the resend
            // countdown starts from the full timeout.
            view?.findViewById<TextView>(R.id.change_phone_otp_info)?.text = getString(R.string.account_preferences_phone_number_confirmation_description, resource.data)
            resendTimer.start()
        }
    }

    /**
     * Only true acts here, by focusing the input and opening the keyboard; false leaves the screen
     * as it is.
     */
    private fun handleOtpVisibility(visible: Boolean) {
        if (visible) {
            view?.findViewById<TextInputEditText>(R.id.change_phone_otp_input)?.requestFocus()
            view?.findViewById<TextInputEditText>(R.id.change_phone_otp_input)?.let { KeyboardUtils.showKeyboard(it) }
        }
    }

    private fun handleSendResult(resource: Resource<Boolean>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                showLoading(false)

                // true calls onOtpConfirmed, shows the success toast and finishes the host
                // activity; false or null shows the wrong-code toast and keeps the screen open.
                if (resource.data == true) {
                    activity?.let {
                        viewModel.onOtpConfirmed()

                        Toast.makeText(
                                it,
                                getString(R.string.change_phone_otp_successfully_changed),
                                Toast.LENGTH_LONG
                        ).show()

                        it.finish()
                    }
                } else {
                    activity?.let {
                        Toast.makeText(
                                it,
                                getString(R.string.change_phone_otp_wrong_otp),
                                Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            Resource.Status.LOADING -> showLoading(true)
            // ERROR only hides the dialog; no message is shown to the user.
            Resource.Status.ERROR -> showLoading(false)
        }
    }

    /**
     * Any status from loadState toggles the same dialog as sendResult, so whichever stream posts
     * last decides whether it is visible.
     */
    private fun handleLoadState(resource: Resource<*>) {
        AppLogger.logObjects(TAG, "observe. $resource", "This: ", this)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                showLoading(false)
            }
            Resource.Status.LOADING -> {
                showLoading(true)
            }
            Resource.Status.ERROR -> {
                showLoading(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The shared ViewModel is scoped to the activity, so its values outlive this fragment;
        // with no activity, these two observers are never registered.
        activity?.let {
            val activityViewModel = ViewModelProviders.of(it).get(ChangePhoneSharedViewModel::class.java)
            activityViewModel.otpSent().observe(this, Observer { resource ->
                handleOtpSent(resource)
            })
            activityViewModel.otpVisible().observe(this, Observer { isVisible ->
                handleOtpVisibility(isVisible)
            })
        }

        viewModel.sendResult().observe(this, Observer { resource ->
            handleSendResult(resource)
        })

        AppLogger.logObjects(TAG, "onCreate", this)

        viewModel.loadState().observe(this, Observer { resource -> handleLoadState(resource) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.change_phone_number_otp_fragment, container, false)

    override fun onResume() {
        super.onResume()
        // Recomputes the button state from the current text, since the watcher reacts only to
        // later edits.
        view?.findViewById<Button>(R.id.change_phone_otp_submit_button)?.isEnabled = viewModel.isOtpValid(view?.findViewById<TextInputEditText>(R.id.change_phone_otp_input)?.text.toString())
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<TextView>(R.id.change_phone_otp_cancel)?.setOnClickListener(::onCancelClicked)
        view?.findViewById<EditText>(R.id.change_phone_otp_input)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME Done action submits; for any other action false is returned, so
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewModel.submitOtp(view?.findViewById<TextInputEditText>(R.id.change_phone_otp_input)?.text.toString())
                    return true
                }

                return false
            }
        })
        view?.findViewById<Button>(R.id.change_phone_otp_submit_button)?.setOnClickListener(::onSubmitClicked)
        // onStart can run many times, so the previous watcher is removed before the new one is
        // added to stop watchers piling up.
        otpWatcher?.let { view?.findViewById<EditText>(R.id.change_phone_otp_input)?.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                view?.findViewById<Button>(R.id.change_phone_otp_submit_button)?.isEnabled = viewModel.isOtpValid(view?.findViewById<TextInputEditText>(R.id.change_phone_otp_input)?.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        otpWatcher = watcher
        view?.findViewById<EditText>(R.id.change_phone_otp_input)?.addTextChangedListener(watcher)
        view?.findViewById<TextView>(R.id.change_phone_otp_resend)?.setOnClickListener(::onResendClicked)
    }

    private fun onResendClicked(view: View) {
        val activity = activity ?: return

        // The countdown starts before the request, so the link is disabled from the first tick.
        resendTimer.start()

        val activityViewModel = ViewModelProviders.of(activity).get(ChangePhoneSharedViewModel::class.java)
        // The resend reuses the data of the last otpSent value, which is null if nothing has been
        // posted yet.
        viewModel.resendOtp(activityViewModel.otpSent().value?.data)
    }

    private fun onCancelClicked(view: View) {
        val activity = activity ?: return

        // After cancelling in the ViewModel, false is posted to the shared flag; this fragment's
        // own visibility handler does nothing for false.
        viewModel.cancel()

        val activityViewModel = ViewModelProviders.of(activity).get(ChangePhoneSharedViewModel::class.java)
        activityViewModel.otpVisible().postValue(false)
    }

    private fun onSubmitClicked(view: View?) {
        // The view parameter is the clicked button, so this.view is needed to reach the input
        // field.
        viewModel.submitOtp(this.view?.findViewById<TextInputEditText>(R.id.change_phone_otp_input)?.text.toString())
    }

    companion object {
        private const val TAG = "changePhoneOtpFragment"
        /**
         * 30 seconds, matching the one-second tick interval above.
         */
        private const val RESEND_TIMEOUT = 30_000L
    }
}
