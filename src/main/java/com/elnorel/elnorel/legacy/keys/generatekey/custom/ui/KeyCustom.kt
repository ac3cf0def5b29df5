/*
 * Lets the user choose a custom start and end date and time for a key inside a fragment, and turns
 * a valid range into the fragment's KeyChain. The start and end calendars live in a
 * VirtualKeysViewModel scoped to the host activity, which onCreate fetches before any label
 * refresh, click or validation uses it. Tapping one of four text fields opens a date or time
 * picker for the matching calendar, and refreshLabels writes both calendars back into those
 * fields. validateInput checks the range, colours failing fields, sets the create flag and fills
 * the key chain only when no check fails. Views are looked up through a cache that is emptied when
 * the fragment's view is destroyed.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.custom.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.utils.DateRangeChecks
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

class KeyCustom : NewKey(VirtualKeyType.CUSTOM_DURATION) {

    /**
     * Maps a view id to the View found for it, so repeated lookups skip findViewById; it holds
     * views of the current view hierarchy only until onDestroyView clears it.
     */
    val viewCache = mutableMapOf<Int, View>()
    private lateinit var viewModel: VirtualKeysViewModel
    /**
     * One KeyChain per fragment instance; getKeyChain always returns this same object, and
     * validateInput refills it after resetKeyChain.
     */
    private val keyChain = KeyChain()

    override fun getKeyChain(): KeyChain {
        return keyChain
    }


    /**
     * Each field passes itself and the calendar it displays to a picker: the date and time fields
     * for the start share startCalendar, and those for the end share endCalendar.
     */
    override fun bindClickListeners() {
        (findCachedView(ViewIds.startDateText) as TextView).setOnClickListener { this.onStartDateClick(it) }
        (findCachedView(ViewIds.startTimeText) as TextView).setOnClickListener { this.onStartTimeClick(it) }
        (findCachedView(ViewIds.endDateText) as TextView).setOnClickListener { this.onEndDateClick(it) }
        (findCachedView(ViewIds.endTimeText) as TextView).setOnClickListener { this.onEndTimeClick(it) }
    }

    /**
     * Both calendars are passed as the format argument, so dateFormat() and timeFormat() supply
     * the pattern applied to each calendar in the default locale.
     */
    override fun refreshLabels() {

        (findCachedView(ViewIds.startDateText) as TextView).setText(
            String.format(
                Locale.getDefault(),
                dateFormat(),
                viewModel.startCalendar
            )
        )
        (findCachedView(ViewIds.endDateText) as TextView).setText(
            String.format(
                Locale.getDefault(),
                dateFormat(),
                viewModel.endCalendar
            )
        )
        (findCachedView(ViewIds.startTimeText) as TextView).setText(
            String.format(
                Locale.getDefault(),
                timeFormat(),
                viewModel.startCalendar
            )
        )
        (findCachedView(ViewIds.endTimeText) as TextView).setText(
            String.format(
                Locale.getDefault(),
                timeFormat(),
                viewModel.endCalendar
            )
        )

    }

    private fun onStartDateClick(view: View) {
        showDatePicker(view as TextView, viewModel.startCalendar)
    }

    private fun onStartTimeClick(view: View) {
        showTimePicker(view as TextView, viewModel.startCalendar)
    }

    private fun onEndDateClick(view: View) {
        showDatePicker(view as TextView, viewModel.endCalendar)
    }

    private fun onEndTimeClick(view: View) {
        showTimePicker(view as TextView, viewModel.endCalendar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the provider to the activity gives this fragment the activity's
        // VirtualKeysViewModel instance; the !! makes this throw if the fragment is not attached.
        viewModel = ViewModelProvider(activity!!).get(
            VirtualKeysViewModel::class.java
        )
        viewModel.setVirtualKeyType(VirtualKeyType.CUSTOM_DURATION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.generate_key_custom, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this the cache would keep handing out views from the destroyed hierarchy after
        // the view is recreated.
        viewCache.clear()
    }

    /**
     * Brings the four fields and the reset-day label back to their neutral state, so colours from
     * an earlier validation run do not linger.
     */
    fun resetErrorColors() {
        (findCachedView(ViewIds.resetDayText) as TextView).visibility = View.GONE
        (findCachedView(ViewIds.startDateText) as TextView).setTextColor(normalColor())
        (findCachedView(ViewIds.startTimeText) as TextView).setTextColor(normalColor())
        (findCachedView(ViewIds.endDateText) as TextView).setTextColor(normalColor())
        (findCachedView(ViewIds.endTimeText) as TextView).setTextColor(normalColor())
    }

    override fun validateInput() {
        resetErrorColors()

        // Every failing check sets this flag, calls showError and colours its own fields, so
        // several checks can mark errors in one run.
        var hasErrors: Boolean = false

        if (DateRangeChecks.isWithin48Hours(viewModel.startCalendar, viewModel.endCalendar)) {
            hasErrors = true
            showError(getString(R.string.vk_error_48_hours_difference))
            (findCachedView(ViewIds.startDateText) as TextView).setTextColor(errorColor())
            (findCachedView(ViewIds.startTimeText) as TextView).setTextColor(errorColor())
            (findCachedView(ViewIds.endDateText) as TextView).setTextColor(errorColor())
            (findCachedView(ViewIds.endTimeText) as TextView).setTextColor(errorColor())
        }

        /**
         * Regardless of the rule above, the end date must come after the start date.
         */
        if (DateRangeChecks.isOnOrBefore(viewModel.startCalendar, viewModel.endCalendar)) {
            hasErrors = true
            showError(getString(R.string.vk_error_the_end_time_must_come_after_the_start_time))
            (findCachedView(ViewIds.startDateText) as TextView).setTextColor(errorColor())
            (findCachedView(ViewIds.endDateText) as TextView).setTextColor(errorColor())
        }

        /**
         * On the same day, the end time must come after the start time.
         */
        if (DateRangeChecks.isSameDay(viewModel.endCalendar, viewModel.startCalendar)) {
            if (DateRangeChecks.isTimeAfter(viewModel.startCalendar, viewModel.endCalendar)) {
                hasErrors = true
                showError(getString(R.string.vk_error_the_end_time_must_come_after_the_start_time))
                (findCachedView(ViewIds.startTimeText) as TextView).setTextColor(errorColor())
                (findCachedView(ViewIds.endTimeText) as TextView).setTextColor(errorColor())
            }
        }


        // This check colours only the start date field, while the same-day check below colours
        // only the start time field.
        if (DateRangeChecks.isOnOrBefore(viewModel.baseCalendar, viewModel.startCalendar)) {
            hasErrors = true
            showError(getString(R.string.vk_error_please_select_start_time_and_end_time_in_the_future))
            (findCachedView(ViewIds.startDateText) as TextView).setTextColor(errorColor())
        }

        /**
         * Starting today: the start time must not lie in the past.
         */
        if (DateRangeChecks.isSameDay(viewModel.baseCalendar, viewModel.startCalendar)) {
            if (DateRangeChecks.isBefore(viewModel.baseCalendar, viewModel.startCalendar)) {
                hasErrors = true
                showError(getString(R.string.vk_error_please_select_start_time_and_end_time_in_the_future))
                (findCachedView(ViewIds.startTimeText) as TextView).setTextColor(errorColor())
            }
        }

        // The flag is set before the host activity is asked to update its create button.
        setCreateEnabled(!hasErrors)
        (activity as GenerateKeyActivity).updateCreateButton()
        if (!hasErrors) {
            // The key chain is cleared and refilled only on a run with no errors, with kind
            // "custom" and the two calendars as its start and end.
            resetKeyChain()
            getKeyChain().kind = "custom"
            getKeyChain().setStartsAt(viewModel.startCalendar)
            getKeyChain().setEndsAt(viewModel.endCalendar)
        }
    }

    override fun onResume() {
        super.onResume()
        val firebaseAnalytics: FirebaseAnalytics =
            ElnoRelApplication.getAnalytics()

        // If the fragment is no longer attached the screen report is skipped.
        val activity = activity ?: return
        firebaseAnalytics.setCurrentScreen(activity, "Create key type custom", null)
    }

    /**
     * Returns the cached view for id if present, otherwise looks it up in the fragment's view. It
     * returns null when there is no view yet or the id is not found.
     */
    fun findCachedView(id: Int): View? {
        val cached: View? = viewCache[id]
        if (cached != null) {
            return cached
        }

        val view: View? = view?.findViewById(id)
        // Null results are not cached, so a later call after the view exists will look again.
        if (view != null) {
            viewCache[id] = view
        }
        return view
    }

}
