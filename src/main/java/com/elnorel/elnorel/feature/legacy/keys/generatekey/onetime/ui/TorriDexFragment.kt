/*
 * Fragment for creating a one-time key. Its views are looked up by id in onViewCreated. On each
 * onStart it writes viewModel.endTime into the expires view and runs validate. validate checks the
 * times held by a Koin-provided TorriDexViewModel, records hasErrors, refreshes the host's Create
 * button and, if valid, fills keyChain with kind "onetime". Every view access is null-safe, so
 * validate does nothing to the UI before the views are found.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.onetime.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.torridex.TorriDexViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.feature.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.feature.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import logging3.AppLogger
import java.util.Locale

class TorriDexFragment :
    NewKey(VirtualKeyType.ONE_TIME, ScreenId.CREATE_KEY_ONE_TIME) {

    companion object {
        fun create(): TorriDexFragment {
            return TorriDexFragment()
        }
    }

    // Views looked up in onViewCreated
    private var expiresView: TextView? = null
    private var errorView: TextView? = null

    // Use Koin to get ViewModel
    private val viewModel: TorriDexViewModel by viewModel()

    fun resetErrorState() {
        // Hides the error view and restores the default date colour before the new checks run.
        errorView?.visibility = View.GONE
        expiresView?.setTextColor(defaultTextColor)
    }

    /** Whether the last validation found an error; the host keeps its Create button off then. */
    fun isErrorShown(): Boolean = hasErrors

    override fun validate() {
        resetErrorState()

        var hasErrors = false

        // Check if start time (now) is after end time (expires)
        if (viewModel.isStartTimeBehindEndTime()) {
            showError(getString(R.string.vk_error_please_select_expires_in_the_future))
            expiresView?.setTextColor(errorColor)
            hasErrors = true
        }

        // Runs even when the previous check failed, so both errors can be reported together.
        if (viewModel.isEndTimePastOneYear()) {
            showError(getString(R.string.vk_error_active_on_length_is_year))
            expiresView?.setTextColor(errorColor)
            hasErrors = true
        }

        // Stored before the host updates its Create button, which isErrorShown exposes.
        this.hasErrors = hasErrors
        (activity as GenerateKeyActivity).updateCreateButtonState()
        // keyChain is only rewritten when valid; start and end come unchanged from the ViewModel.
        if (!hasErrors) {
            resetKeyChain()
            keyChain.kind = "onetime"
            keyChain.setStartsAt(viewModel.startTime)
            keyChain.setEndsAt(viewModel.endTime)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.uiLogger.logInfo("TorriDexFragment","onCreateView: Inflating layout for TorriDexFragment")
        // The layout is inflated without view binding, which is why onViewCreated finds views by
        // id.
        return inflater.inflate(
            R.layout.fragment_one_time_key, container, false
        )
    }

    override fun onResume() {
        super.onResume()
        AppLogger.uiLogger.logInfo("TorriDexFragment", "onResume()")
    }

    override fun onStart() {
        super.onStart()
        // The text is refreshed before validate so the shown date matches the value being checked.
        expiresView?.let { view ->
            view.text = String.format(Locale.getDefault(), dateFormat, viewModel.endTime)
        }
        // Validation runs every time the fragment starts, not only after a date is picked.
        validate()
        AppLogger.uiLogger.logInfo("TorriDexFragment", "onStart()")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorView = view.findViewById(R.id.tv_error)
        val expires: TextView? = view.findViewById(R.id.tv_expires)
        expiresView = expires
        // Passes both the current end time and viewModel.calculateEndDate() to the inherited
        // picker helper.
        expires?.setOnClickListener { clicked: View? ->
            showCalendarReturnDate(clicked as TextView, viewModel.endTime, viewModel.calculateEndDate())
        }
        AppLogger.uiLogger.logInfo("TorriDexFragment", "onViewCreated Successfully")
    }

    /**
     * Empty, because the click listener is attached in onViewCreated instead.
     */
    override fun bindListeners() {}

    /**
     * Empty, because onStart redraws the date text from the ViewModel each time.
     */
    override fun restoreSavedState() {}
}
