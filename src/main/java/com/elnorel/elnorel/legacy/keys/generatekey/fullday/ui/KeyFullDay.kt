/*
 * A full-day virtual key form that checks the chosen day and writes the key's start, end and kind.
 * It shares a VirtualKeysViewModel with its host activity and marks it FULL_DAY in onCreate, so
 * the view model is ready before any view or date logic reads it. A tap on the active-on date
 * passes the view model's end calendar to setDateText. applyDateRange checks the base and end
 * calendars, shows errors and refreshes the activity's create button. With no error, it fills
 * keyChain. View lookups go through viewCache, which is emptied whenever the view is destroyed.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.fullday.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.utils.DateRangeChecks
import java.util.Calendar
import java.util.Locale

@StabilityInferred(parameters = 0)
class KeyFullDay : NewKey(VirtualKeyType.FULL_DAY) {

    /**
     * Maps view IDs to views from the current layout; it must be emptied when the view goes away
     * or lookups would return views from a destroyed layout.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Set in onCreate; any read before that throws because the property is lateinit.
     */
    private lateinit var viewModel: VirtualKeysViewModel

    // Looks a view up once and keeps it for later calls; null while there is no view.
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        // Before onCreateView or after onDestroyView the fragment has no view, so nothing is
        // cached and null comes back.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so the same view model instance is returned to anything else
        // that asks the same activity; activity!! throws if the fragment is not attached.
        viewModel = ViewModelProvider(activity!!).get(VirtualKeysViewModel::class.java)
        viewModel.virtualKeyType = VirtualKeyType.FULL_DAY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.generate_key_full_day, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // When the fragment is detached, nothing is logged.
        ElnoRelApplication.analytics.setCurrentScreen(activity ?: return, "Create key type fullDay", null)
    }

    override fun bindClickListeners() {
        (findCachedViewById(ViewIds.activeOnDate) as TextView).setOnClickListener { onEndDateClicked(it) }
    }

    override fun updateSubtitle() {
        (findCachedViewById(ViewIds.activeOnDate) as TextView).text =
            String.format(Locale.getDefault(), subtitleFormat, viewModel.endCalendar)
    }

    private fun onEndDateClicked(view: View) {
        // The tapped view is the active-on TextView bound in bindClickListeners, so the cast holds
        // for that listener.
        setDateText(view as TextView, viewModel.endCalendar)
    }

    /**
     * Called at the start of applyDateRange so that errors from an earlier check do not stay on
     * screen.
     */
    fun resetErrorColors() {
        (findCachedViewById(ViewIds.errorText) as TextView).visibility = View.GONE
        (findCachedViewById(ViewIds.activeOnDate) as TextView).setTextColor(defaultTextColor)
    }

    /**
     * The two checks run independently; if both fail, showError is called twice and the date is
     * colored as an error.
     */
    override fun applyDateRange() {
        var hasError = false

        //Reset error colors
        resetErrorColors()
        if (DateRangeChecks.isLongerThanYear(viewModel.baseCalendar, viewModel.endCalendar)) {
            hasError = true
            showError(getString(R.string.vk_error_active_on_length_is_year))
            (findCachedViewById(ViewIds.activeOnDate) as TextView).setTextColor(errorTextColor)
        }

        if (DateRangeChecks.isInPast(viewModel.baseCalendar, viewModel.endCalendar)) {
            hasError = true
            showError(getString(R.string.vk_error_please_select_active_on_in_the_future))
            (findCachedViewById(ViewIds.activeOnDate) as TextView).setTextColor(errorTextColor)
        }

        setHasError(hasError)

        (activity as GenerateKeyActivity).updateCreateButton()
        if (!hasError) {

            clearErrors()
            keyChain.kind = "custom"
            // A valid range keeps both calendars unchanged; otherwise the start is moved back to
            // the start of the end day.
            if (DateRangeChecks.isValidRange(viewModel.baseCalendar, viewModel.endCalendar)) {
                keyChain.startsAt = viewModel.baseCalendar
                keyChain.endsAt = viewModel.endCalendar
            } else {
                // Start at midnight of the selected day, in the panel's time zone
                val startDate = Calendar.getInstance(viewModel.panelTimeZone)
                // The end instant is copied into a calendar in the panel's time zone, so clearing
                // the fields gives midnight of that day in that zone.
                startDate.timeInMillis = viewModel.endCalendar.timeInMillis
                // Hour, minute, second and millisecond are cleared. For example,
                // 15:42:10.500 on the selected day gives a start of 00:00:00.000 that day.
                startDate[Calendar.HOUR_OF_DAY] = 0
                startDate[Calendar.MINUTE] = 0
                startDate[Calendar.SECOND] = 0
                startDate[Calendar.MILLISECOND] = 0

                keyChain.startsAt = startDate
                // The end stays at the selected instant; only the start is changed.
                keyChain.endsAt = viewModel.endCalendar
            }
        }
    }
}
