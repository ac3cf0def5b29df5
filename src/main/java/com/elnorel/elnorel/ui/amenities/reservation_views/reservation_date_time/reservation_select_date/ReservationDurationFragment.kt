/*
 * Bottom sheet where the user picks a minimum reservation duration and sends the choice back
 * through the fragment result API. It reads two things from its arguments: the amenity's maximum
 * reservation time and the current choice. It hides radio buttons for durations that do not fit
 * and pre-checks the current choice. Submit maps the checked radio button to a
 * ReservationDuration, posts it under REQUEST_KEY and dismisses; cancel dismisses without posting
 * a result.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_select_date

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_select_date.view_data.ReservationDuration
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ReservationDurationBinding
import java.util.concurrent.TimeUnit

class ReservationDurationFragment : BottomSheetDialogFragment() {

    companion object {
        const val REQUEST_KEY = "reservation_duration_request_key"
        const val DURATION_OPTION_PARAM = "reservation_duration_param"
        const val RESERVATION_MAX_TIME_PARAM = "reservation_max_time_param"
        const val SELECTED_DURATION_PARAM = "reservation_selected_duration_param"
    }

    private var binding: ReservationDurationBinding? = null
    /**
     * Throws if used before onCreateView has inflated the binding or after onDestroy has cleared
     * it.
     */
    private val requireBinding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog window gets a transparent background and no title bar before the sheet's own
        // layout is inflated and returned.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        binding = ReservationDurationBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * With no positive maximum time in the arguments, the radio buttons keep the visibility set in
     * the layout. Otherwise the maximum is truncated to whole hours and compared with each
     * option's duration. For example, 5 h 30 min becomes 5, so an option whose duration is 6 is
     * hidden and an option of 4 stays visible. ANY is excluded from the filter, so anyRadioButton
     * is never hidden here.
     */
    private fun restoreSelectedDuration() {
        requireBinding.apply {
            val maxTimeMillis: Long? = arguments?.get(RESERVATION_MAX_TIME_PARAM) as? Long

            if (maxTimeMillis != null && maxTimeMillis > 0) {
                val maxTimeHours = TimeUnit.MILLISECONDS.toHours(maxTimeMillis)
                // Only durations that fit into the amenity's maximum reservation time are offered
                val visibleDurations =
                    ReservationDuration
                        .values()
                        .filter { it != ReservationDuration.ANY }
                        .filter { it.duration <= maxTimeHours }

                twoHoursRadioButton.isVisible = ReservationDuration.TWO_HOURS in visibleDurations
                fourHoursRadioButton.isVisible = ReservationDuration.FOUR_HOURS in visibleDurations
                sixHoursRadioButton.isVisible = ReservationDuration.SIX_HOURS in visibleDurations
            }

            (arguments?.get(SELECTED_DURATION_PARAM) as? ReservationDuration)?.also {
                when (it) {
                    ReservationDuration.TWO_HOURS -> twoHoursRadioButton.isChecked = true
                    ReservationDuration.FOUR_HOURS -> fourHoursRadioButton.isChecked = true
                    ReservationDuration.SIX_HOURS -> sixHoursRadioButton.isChecked = true
                    else -> anyRadioButton.isChecked = true
                }
            }
        }
    }

    private fun setupViews() {
        requireBinding.apply {

            restoreSelectedDuration()

            submitButton.setOnClickListener {
                // RadioGroup reports -1 when nothing is checked, and -1 falls to the else branch,
                // which yields ANY.
                val checkedRadioButtonId = radioGroup.checkedRadioButtonId

                val selectedDuration =
                    when (checkedRadioButtonId) {
                        R.id.two_hours_radioButton -> ReservationDuration.TWO_HOURS

                        R.id.four_hours_radioButton -> ReservationDuration.FOUR_HOURS

                        R.id.six_hours_radioButton -> ReservationDuration.SIX_HOURS

                        else -> ReservationDuration.ANY
                    }

                // ReservationSelectDateFragment listens on REQUEST_KEY and reads
                // DURATION_OPTION_PARAM with a hard cast, so this key and the value type must
                // match what it expects.
                setFragmentResult(
                    REQUEST_KEY,
                    bundleOf(DURATION_OPTION_PARAM to selectedDuration)
                )

                dialog?.dismiss()
            }

            cancelButton.setOnClickListener {
                dialog?.dismiss()
            }
        }
    }
}
