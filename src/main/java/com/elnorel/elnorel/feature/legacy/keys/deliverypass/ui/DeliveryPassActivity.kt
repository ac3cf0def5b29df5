/*
 * Shows a delivery pass: the launching intent supplies a KeyChain (serialized or as JSON), the
 * view model holds it, and the first successful load fills in the code, name, instructions and
 * expiry date. Listeners and observers are set up before the pass is loaded. Name edits go to the
 * view model through a debounced update. Closing, by button or back, asks the view model to wait
 * for the name save, and the screen finishes when nameSavedLiveData delivers its event.
 * nameUpdatingLiveData drives a blocking loading dialog, and tapping the expiry text opens a
 * dialog that can extend the date.
 */
package com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import analytics.events.withTenantTimeZone
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.analytics.AnalyticsTracker
import app.databinding.DeliveryPassBinding
import app.integration.IntegrationEvent
import app.support.SingleUseValue
import app.support.Logger2
import app.ui.widgets.LoadingDialog
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.model.DeliveryPassViewModel
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.KeyChain
import com.fullstory.FS
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeliveryPassActivity : BaseActivity(null) {

    companion object

    private var binding: DeliveryPassBinding? = null
    /**
     * Read from the intent in onCreate. It picks the title, whether the name is editable text or
     * only a hint, and the tracked screen id.
     */
    private var openDetails: Boolean = false
    /**
     * Replaced each time a name update starts and dismissed when it ends or in onDestroy, so at
     * most one dialog is held at a time.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Assigned in setupListeners; onDestroy assumes setupListeners has already run.
     */
    private lateinit var resetInstructionBtHandler: Handler

    private val viewModel by viewModel<DeliveryPassViewModel>()

    private val analyticsRepository by inject<AnalyticsRepository>()
    private val analyticsTracker by inject<AnalyticsTracker>()

    private fun copyToClipboard(text: String) {
        val clip = ClipData.newPlainText("Delivery Pass", text)
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, R.string.delivery_pass_activity_copied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Applies FS.mask to the three views that show the name, the code or the code inside the
     * instructions.
     */
    private fun maskSensitiveFields() {
        FS.mask(binding!!.nameInput)
        FS.mask(binding!!.codeButton)
        FS.mask(binding!!.instructionText)
    }

    /**
     * Stays true until showDeliveryPass has run once. Later SUCCESS emissions, such as those after
     * a name save, then do not rebuild the view or overwrite text the user is editing.
     */
    private var waitingForInitialLoad = true

    private fun updateDate() {
        Logger2.info("DeliveryPass/updateDate:")
        // The extension is logged to analytics only if extendDate returns normally; only
        // IllegalArgumentException is caught.
        try {
            viewModel.extendDate()
            analyticsRepository.logEventToPlatforms(EventId.DP_EXPIRATION_EXTEND)
        } catch (e: IllegalArgumentException) {
            Logger2.error("DeliveryPass/updateDate:", "Wrong parameter to change the date ${e.message}")
        }
    }

    private fun showDeliveryPass(deliveryPass: KeyChain) {
        maskSensitiveFields()

        binding!!.titleText.setText(
            if (openDetails) R.string.delivery_pass_activity_title_details else R.string.delivery_pass_activity_title
        )

        // Falls back from the pass pin to the first virtual key's pin, then to an empty string.
        // For example, with no pass pin and keys whose first pin is "1234", the code is "1234".
        val deliveryPassCode = deliveryPass.deliveryPassPin
            ?: deliveryPass.virtualKeys
                .firstOrNull()
                ?.pin
            ?: ""

        binding!!.codeButton.text = getString(R.string.delivery_pass_activity_code, deliveryPassCode)
        val name = deliveryPass.name

        // In details mode the name becomes editable text under a description hint. Otherwise the
        // name is shown only as a hint and the field stays empty.
        if (openDetails) {
            // This setText fires the TextWatcher added in setupListeners, so showing the pass also
            // sends the current name to updateNameDebounced.
            binding!!.nameInput.setText(name)
            binding!!.nameInput.setHint(R.string.delivery_pass_activity_name_description)
        } else {
            binding!!.nameInput.hint = name
        }
        binding!!.nameInput?.let { it.setSelection(it.length()) }
        binding!!.instructionText
            .text = getString(R.string.delivery_pass_activity_instruction, deliveryPassCode)

        // A missing end date falls back to the current time.
        val date = deliveryPass.endsAtWithOffset ?: Calendar.getInstance()
        val dateValue = viewModel.formatDate(date)
        val extendString = getString(R.string.delivery_pass_activity_date_extension)
        val dateString = getString(R.string.delivery_pass_activity_date, dateValue)
        val dateStringLength = dateString.length
        // The span covers only the extension text, starting one character past the date text to
        // skip the joining space. For example, a 20-character date string and a 6-character
        // extension give a 27-character string with the span at 21 to 27.
        val dateAndExtend = SpannableString("$dateString $extendString")
        dateAndExtend
            .setSpan(object : ClickableSpan() {
                // The span only colours the extension text. The tap itself is handled by the click
                // listener on the whole date view.
                override fun onClick(widget: View) {}
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat
                        .getColor(binding!!.dateText.context, R.color.old_blue)
                }
            }, dateStringLength + 1, dateAndExtend.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A tap anywhere on the date text opens a confirmation dialog that shows the extended date
        // in the tenant time zone.
        binding!!.dateText.setOnClickListener { v: View ->
            val dialog = AlertDialog.Builder(v.context)
            dialog.setTitle(R.string.delivery_pass_activity_extend_title)
            dialog.setMessage(v.context
                .getString(R.string.delivery_pass_activity_extend_message,
                    viewModel.formatDate(viewModel.getExtendedDate().withTenantTimeZone())))
            dialog.setPositiveButton(R.string.delivery_pass_activity_extend) { d, _ ->
                updateDate()
                d.dismiss()
            }
            dialog.setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss() }
            // No dialog is shown while the activity is finishing, so it is not attached to a
            // window that is going away.
            if (!isFinishing) {
                dialog.show()
            }
        }
        binding!!.dateText.setText(dateAndExtend, TextView.BufferType.SPANNABLE)
        binding!!.dateText.movementMethod = LinkMovementMethod.getInstance()
        binding!!.scrollView.visibility = View.VISIBLE
        waitingForInitialLoad = false
    }

    /**
     * Closing never finishes the activity directly. finish comes from the nameSavedLiveData
     * observer once the view model reports the save.
     */
    private fun onCloseRequested() {
        viewModel.waitOnNameUpdated()
    }

    private fun setupListeners() {
        binding!!.closeButton.setOnClickListener { onCloseRequested() }
        // The callback is always enabled, so system back goes through onCloseRequested and never
        // through the default finish.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onCloseRequested()
                }
            },
        )

        val resetMessageWhat = 1
        // Restores the instructions button after the "copied" feedback
        resetInstructionBtHandler = Handler {
            // Returning true marks every message as handled, but only messages with this what
            // value restore the button.
            if (it.what == resetMessageWhat) {
                binding!!.instructionsButton.setText(R.string.delivery_pass_activity_instruction_button)
                binding!!.instructionsButton.setBackgroundResource(R.drawable.bg_selector_rounded_blue_grey)
            }
            true
        }
        binding!!.instructionsButton.setOnClickListener { v: View? ->
            resetInstructionBtHandler.removeMessages(resetMessageWhat)
            resetInstructionBtHandler.sendEmptyMessageDelayed(resetMessageWhat, 1000)
            copyToClipboard(binding!!.instructionText.text.toString())
            binding!!.instructionsButton.setText(R.string.delivery_pass_activity_instruction_button_copied)
            binding!!.instructionsButton.setBackgroundResource(R.drawable.bg_rounded_rectangle_gray_959595)
            analyticsRepository.logEventToPlatforms(EventId.DP_COPY_INSTRUCTIONS)
        }

        binding!!.codeButton.setOnClickListener { v: View? ->
            val deliveryPass = viewModel.passResourceLiveData.value?.data
            val deliveryPassCode = deliveryPass?.deliveryPassPin
                ?: deliveryPass?.virtualKeys?.firstOrNull()?.pin
                ?: ""

            copyToClipboard(deliveryPassCode)
            analyticsRepository.logEventToPlatforms(EventId.DP_COPY_CODE)
        }

        binding!!.nameInput.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }

            // Returning false lets the default handling of the editor action still run after the
            // keyboard is hidden.
            return@setOnEditorActionListener false
        }
        binding!!.nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.updateNameDebounced(s.toString())
            }
        })
    }

    private fun observeViewModel() {
        viewModel.passResourceLiveData
            .observe(this) { data ->
                when (data.status) {
                    // Progress is shown for every loading phase, including later name updates, not
                    // just the first load.
                    Resource.Status.LOADING -> {
                        binding!!.nameProgress.visibility = View.VISIBLE
                    }

                    Resource.Status.SUCCESS -> {
                        binding!!.nameProgress.visibility = View.GONE
                        // Only the first success with data renders the pass. A success without
                        // data leaves the screen hidden.
                        if (waitingForInitialLoad) data.data?.let { deliveryPass ->
                            showDeliveryPass(deliveryPass)
                        }
                    }

                    Resource.Status.ERROR -> {
                        // The scroll view is made visible only in showDeliveryPass, so an error
                        // before any success leaves the content hidden behind the toast.
                        Toast.makeText(this, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                        binding!!.nameProgress.visibility = View.GONE
                    }

                    else -> {
                        // nothing
                    }
                }
            }

        viewModel.nameUpdatingLiveData
            .observe(this) { isLoading ->
                if (isLoading) {
                    // Any previous dialog is dismissed first, so two true values in a row don't
                    // leave one showing with no reference.
                    loadingDialog?.dismiss()
                    loadingDialog = LoadingDialog.create(this)
                    loadingDialog?.show()
                } else {
                    loadingDialog?.dismiss()
                    loadingDialog = null
                }
            }

        viewModel.nameSavedLiveData
            .observe(this) { event: SingleUseValue<Unit> ->
                if (event.take() != null) {
                    finish()
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DeliveryPassBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        setupListeners()
        observeViewModel()

        // openDetails must be set before the pass is loaded, because showDeliveryPass reads it to
        // choose the title and name mode. A null intent counts as false.
        openDetails = intent?.getBooleanExtra("extra_open_details", false) ?: false
        loadDeliveryPass(intent)

        window.statusBarColor = getColor(R.color.old_blue)

        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars = true
    }

    private fun loadDeliveryPass(i: Intent?) {
        // The serialized KeyChain is used first, with the JSON string as the fallback.
        // requireNotNull throws IllegalArgumentException when the JSON extra is also missing. That
        // and any error from initDeliveryPass are logged and close the screen.
        val deliveryPass = i?.getSerializableExtra("extra_delivery_pass") as KeyChain?
        if (deliveryPass != null) {
            viewModel.setDeliveryPass(deliveryPass)
        } else {
            val deliveryPassJson = i?.getStringExtra("extra_delivery_pass_json")
            try {
                viewModel.initDeliveryPass(requireNotNull(deliveryPassJson) { "DP is null" })
            } catch (e: Exception) {
                Logger2.error("DeliveryPass/onCreate:", "no valid delivery pass attached, ${e.message}")
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops any pending button reset before binding is cleared; otherwise the handler would
        // call binding!! on null.
        resetInstructionBtHandler.removeCallbacksAndMessages(null)
        loadingDialog?.dismiss()
        loadingDialog = null
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 for both animations turns off the transition animation when the screen is
        // paused.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()

        analyticsTracker.trackScreen(
            screenId = if (openDetails) {
                ScreenId.ACCESS_ACTIVE_VISITORS_DP_DETAILS
            } else {
                ScreenId.NEW_DELIVERY_PASS_CONFIRMATION
            },
            screenClazz = DeliveryPassActivity::class.java,
        )

        // The extra is removed after posting, so later resumes of the same intent do not post the
        // IntegrationEvent again.
        if (intent.getBooleanExtra("extra_switch_to_visitor_access_tab", false)) {
            intent.removeExtra("extra_switch_to_visitor_access_tab")
            EventBus.getDefault().post(IntegrationEvent())
        }
    }
}
