/*
 * Shows a delivery pass (a KeyChain) either as a new-pass confirmation or as its details, and lets
 * the user rename it, copy its first key's pin or instructions, and extend its expiry. onCreate
 * registers observers on the view model's keyChain, loading and events streams, then hands it the
 * pass from the intent, inflates the layout and wires the listeners. The first successful keyChain
 * result fills the views once; after that, the view model hears about changes only through
 * debounced name edits and the extend action. Back and the refresh button ask the view model to
 * wait on the name update, and the screen closes only when an event arrives on events.
 */
package com.elnorel.elnorel.legacy.keys.deliverypass.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.keys.deliverypass.model.DeliveryPassViewModel
import com.elnorel.elnorel.utils.AnalyticsTracker
import com.elnorel.elnorel.utils.Event
import logging.Logger
import com.elnorel.elnorel.widgets.LoadingDialog
import di.DaggerDeliveryPassComponent
import events.VirtualKeysTabEvent
import java.util.Calendar
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_delivery_pass.*
import org.greenrobot.eventbus.EventBus

/**
 * Create/edit DP screen.
 */
@Suppress("TooManyFunctions")
internal class DeliveryPassActivity : AppCompatActivity() {

    /**
     * Stays unset until the viewModel delegate's factory lambda runs the component injection
     * below.
     */
    @Inject
    lateinit var viewModelFactory: DeliveryPassViewModel.Factory

    // State
    private var showDetails = false
    /**
     * At most one loading dialog is held; handleLoading replaces or clears it and onDestroy
     * dismisses it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Restores the instruction button's label and background after a copy; it is created in
     * onCreate, so the click handler needs onCreate to have run.
     */
    private lateinit var resetInstructionBtHandler: Handler
    /**
     * Stays true until bindDeliveryPass finishes, so only the first SUCCESS with data fills the
     * views.
     */
    private var initialLoad = true
    /**
     * Message code shared by the handler and onCopyInstructionClicked to schedule and cancel the
     * reset.
     */
    private val resetInstructionWhat = 1

    /**
     * The lambda runs on the first read of viewModel, so injection happens then; if
     * componentHolder is null nothing is injected, and reading the lateinit factory on the last
     * line throws.
     */
    private val viewModel by viewModels<DeliveryPassViewModel> {
        // Inject the factory right before it is first needed
        (application as ElnoRelApplication?)?.componentHolder?.let { holder ->
            DaggerDeliveryPassComponent.factory()
                .create(holder.appComponent, holder.networkComponent, holder.storageComponent, holder.sessionComponent)
                .inject(this)
        }
        viewModelFactory
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // True opens the details layout: editable name and details title and analytics name; false
        // opens the confirmation layout.
        showDetails = intent?.getBooleanExtra(EXTRA_OPEN_DETAILS, false) ?: false

        // LiveData delivers only once the activity is started, so these callbacks run after
        // setContentView below and the synthetic views exist.
        viewModel.keyChain.observe(this) { activityState ->
            when (activityState.status) {
                Resource.Status.LOADING -> {
                    nameProgressBar.visibility = View.VISIBLE
                }
                Resource.Status.SUCCESS -> {
                    nameProgressBar.visibility = View.GONE
                    // The first time we only use the data to populate the screen.
                    // From that point, the data is shown, but it is only updated from the UI.

                    if (initialLoad) {
                        // A success without data skips binding and leaves initialLoad true, so a
                        // later success still fills the screen.
                        val dp = activityState.data ?: return@observe
                        bindDeliveryPass(dp)
                    }
                }
                Resource.Status.ERROR -> {
                    Toast.makeText(this, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                    nameProgressBar.visibility = View.GONE
                }
                else -> {
                }
            }
        }

        viewModel.loading.observe(this) { loading ->
            handleLoading(loading)
        }

        viewModel.events.observe(this) { event ->
            handleFinishEvent(event)
        }

        // A serialized KeyChain wins over the JSON string; if neither is usable, finish() is
        // called, but onCreate still runs to the end.
        val deliveryPass = (intent?.getSerializableExtra(EXTRA_DELIVERY_PASS) as KeyChain?)
        if (deliveryPass != null) {
            viewModel.setKeyChain(deliveryPass)
        } else {
            try {
                viewModel.initDeliveryPass(
                    intent?.getStringExtra(EXTRA_DELIVERY_PASS_JSON) ?: throw IllegalArgumentException("DP is null")
                )
            } catch (e: Exception) {
                Logger.d(LOG_TAG + "onCreate:", "no valid delivery pass attached, " + e.message)
                finish()
            }
        }

        val window = window
        if (window != null) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.old_blue)
        }
        setContentView(R.layout.activity_delivery_pass)
        refreshButton?.setOnClickListener { refresh() }
        // Replaces the default back action, so back never finishes the screen directly; it only
        // triggers the same wait as the refresh button.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                refresh()
            }
        })
        // Returning true marks every message as handled, including ones with other codes, which
        // are ignored.
        resetInstructionBtHandler = Handler { msg ->
            if (msg.what == resetInstructionWhat) {
                instructionButton?.setText(R.string.delivery_pass_activity_instruction_button)
                instructionButton?.setBackgroundResource(R.drawable.bg_selector_rounded_blue_grey)
            }
            true
        }
        instructionButton?.setOnClickListener(::onCopyInstructionClicked)
        copyCodeButton?.setOnClickListener(::onCopyCodeClicked)
        nameEditText?.setOnEditorActionListener(::onEditorAction)
        // Fires on every change, including the setText in bindDeliveryPass, so in details mode the
        // loaded name is also sent through the debounced update.
        nameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.updateNameDebounced(s.toString())
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Suppresses the transition animation when leaving or covering this screen.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Dismisses a still-open loading dialog so it does not outlive the activity window.
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val section = if (showDetails) {
            "Access - Active Visitors - DP Details"
        } else {
            "New Delivery Pass Confirmation"
        }
        AnalyticsTracker.trackScreen(section, this.javaClass.simpleName)

        // The extra is removed after posting, so later resumes of the same intent do not post the
        // tab switch again.
        if (intent.getBooleanExtra(EXTRA_SWITCH_TO_ACTIVE_VISITORS, false)) {
            intent.removeExtra(EXTRA_SWITCH_TO_ACTIVE_VISITORS)
            EventBus.getDefault().post(VirtualKeysTabEvent())
        }
    }

    private fun onCopyInstructionClicked(view: View) {
        // Cancelling first restarts the timer on each tap: taps at 0 and 600 ms reset the button
        // at 1600 ms, not 1000 ms.
        resetInstructionBtHandler.removeMessages(resetInstructionWhat)
        resetInstructionBtHandler.sendEmptyMessageDelayed(resetInstructionWhat, INSTRUCTION_CLEAR_TIMEOUT)
        copyToClipboard(instructionText.text.toString())
        instructionButton.setText(R.string.delivery_pass_activity_instruction_button_copied)
        instructionButton.setBackgroundResource(R.drawable.bg_rounded_rectangle_gray_959595)
        ElnoRelApplication.analytics?.logEvent("dp_copy_instructions", null)
    }

    private fun onCopyCodeClicked(view: View) {
        // With no virtual keys this copies an empty string and still shows the copied toast.
        copyToClipboard(viewModel.keyChain.value?.data?.virtualKeys?.firstOrNull()?.pin ?: "")
        ElnoRelApplication.analytics?.logEvent("dp_copy_code", null)
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done hides the keyboard; returning false leaves the default editor action handling
        // in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val service = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            service?.hideSoftInputFromWindow(v.windowToken, 0)
        }
        return false
    }

    private fun handleFinishEvent(event: Event) {
        // The screen closes only when pullEvent returns something; a null result leaves it open.
        if (event.pullEvent() != null) {
            finish()
        }
    }

    private fun handleLoading(loading: Boolean) {
        // The old dialog is dismissed before a new one is created so repeated true values never
        // stack dialogs.
        if (loading) {
            loadingDialog?.dismiss()
            loadingDialog = LoadingDialog.create(this)
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindDeliveryPass(dp: KeyChain) {
        titleText.setText(
            if (showDetails) R.string.delivery_pass_activity_title_details
            else R.string.delivery_pass_activity_title
        )
        // Only the first virtual key is shown; with none, the pin text is empty.
        val key = dp.virtualKeys.firstOrNull()
        val keyPin = key?.pin ?: ""

        copyCodeButton.text = getString(R.string.delivery_pass_activity_code, keyPin)

        val nameText = dp.name
        if (showDetails) {
            nameEditText.setText(nameText)
            nameEditText.setHint(R.string.delivery_pass_activity_name_description)
        } else {
            // In confirmation mode the field stays empty and the name appears only as the hint, so
            // typing starts from blank.
            nameEditText.hint = nameText
        }
        nameEditText?.setSelection(nameEditText.length())

        instructionText.text = getString(R.string.delivery_pass_activity_instruction, keyPin)
        // A missing end date is shown as the current time.
        val endsAtDateText = viewModel.formatDate(dp.endsAt ?: Calendar.getInstance())
        val extend = getString(R.string.delivery_pass_activity_date_extension)
        val date = getString(R.string.delivery_pass_activity_date, endsAtDateText)
        // The span starts one past the date part to skip the joining space: a 12-character date
        // plus a 6-character extend label gives 19 characters and a span over 13 to 19, which is
        // only the extend label.
        val dateExtendLength = date.length
        val dateText = "$date $extend"
        val dpExpirationText = SpannableString(dateText)
        dpExpirationText.setSpan(
            object : ClickableSpan() {
                // The tap itself is handled by the view's click listener below; the span is used
                // here for its color.
                override fun onClick(widget: View) {
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Gives the extend part the same blue used for the status bar.
                    ds.color = ContextCompat.getColor(extendText.context, R.color.old_blue)
                }
            },
            dateExtendLength + 1,
            dpExpirationText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        extendText?.setOnClickListener(::showExtendDialog)
        extendText.setText(dpExpirationText, TextView.BufferType.SPANNABLE)
        // Needed for the text view to dispatch touches on the clickable span.
        extendText.movementMethod = LinkMovementMethod.getInstance()
        detailsScroll?.visibility = View.VISIBLE
        // From here on keyChain updates no longer rebind the views, so user edits are not
        // overwritten.
        initialLoad = false
    }

    private fun showExtendDialog(v: View) {
        val builder = AlertDialog.Builder(v.context)
        builder.setTitle(R.string.delivery_pass_activity_extend_title)
        // The message previews the date the pass would end at if extended, as computed by the view
        // model.
        builder.setMessage(
            v.context.getString(
                R.string.delivery_pass_activity_extend_message, viewModel.formatDate(viewModel.computeExtendedDate())
            )
        )
        builder.setPositiveButton(
            R.string.delivery_pass_activity_extend,
            ::onExtendConfirmed
        )
        builder.setNegativeButton(
            android.R.string.cancel,
            ::onExtendCancelled
        )
        // Skips showing the dialog while the activity is finishing, when its window may be gone.
        if (!isFinishing) {
            builder.show()
        }
    }

    private fun onExtendCancelled(dialogInterface: DialogInterface, code: Int) {
        dialogInterface.dismiss()
    }

    private fun onExtendConfirmed(dialogInterface: DialogInterface, code: Int) {
        extendExpiration()
        dialogInterface.dismiss()
    }

    private fun copyToClipboard(string: String) {
        val clip = ClipData.newPlainText("Delivery Pass", string)
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, R.string.delivery_pass_activity_copied, Toast.LENGTH_SHORT).show()
    }

    private fun extendExpiration() {
        Logger.log(LOG_TAG + "updateDate:")

        // Analytics is logged only if extendDate returns; an IllegalArgumentException is logged
        // and nothing else changes.
        try {
            viewModel.extendDate()
            ElnoRelApplication.analytics?.logEvent("dp_expiration_extend", null)
        } catch (e: IllegalArgumentException) {
            Logger.d(LOG_TAG + "updateDate:", "Wrong parameter to change the date " + e.message)
        }
    }

    private fun refresh() {
        // Shared by back and the refresh button; whether the screen then closes depends on what
        // the view model posts to events.
        viewModel.waitOnNameUpdated()
    }

    companion object {
        private const val LOG_TAG = "DeliveryPass/"

        /**
         * Holds a serialized KeyChain; it takes priority over the JSON extra in onCreate.
         */
        private const val EXTRA_DELIVERY_PASS = "extra_delivery_pass"
        private const val EXTRA_DELIVERY_PASS_JSON = "extra_delivery_pass_json"

        /**
         * Read once in onResume and then removed from the intent.
         */
        private const val EXTRA_SWITCH_TO_ACTIVE_VISITORS = "extra_switch_to_visitor_access_tab"
        private const val EXTRA_OPEN_DETAILS = "extra_open_details"

        /**
         * After that amount of time, we change back the button from the copied states.
         */
        private const val INSTRUCTION_CLEAR_TIMEOUT = 1000L
    }
}
