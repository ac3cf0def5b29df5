/*
 * Shows the outcome of a submitted reservation in a bottom sheet and sends the user's choice back
 * through a fragment result. onViewCreated reads a status, an optional message and a title from
 * the arguments. Only when a ReservationStatus is present are the texts filled and the buttons
 * wired. REQUESTED and SCHEDULED map the two buttons to GO_HOME and GO_DETAILS in opposite order,
 * and any other status leaves the views and clicks untouched. Every dismissal, including the close
 * button, also publishes CLOSE under the same request key.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_review

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.utils.ScreenTracker
import com.elnorel.elnorel.utils.orIfBlank
import com.elnorel.elnorel.widgets.FullScreenBottomSheetDialogFragment
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_review.FragmentReservationSuccessBinding

/**
 * Bottom sheet shown after submission. It reports the chosen action back to
 * ZalraNiaFragment through a fragment result.
 */
class ReservationSuccessFragment : FullScreenBottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroy; the !! uses below rely on being called between
     * those two points.
     */
    private var binding: FragmentReservationSuccessBinding? = null

    /**
     * Sent as the value of the result bundle and cast back by the receiving listener, so renaming
     * or removing a constant changes what the receiver can handle.
     */
    enum class ResultState {
        GO_HOME,
        GO_DETAILS,
        CLOSE,
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The transparent background lets the layout's own shape show instead of the dialog's
        // default one; window features must be requested before content is added to the window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return FragmentReservationSuccessBinding.inflate(
            inflater,
            container,
            false
        ).also { binding = it }.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * Publishes CLOSE before the superclass dismissal runs, so a swipe, a back press and the close
     * button all report the same result.
     */
    override fun onDismiss(dialog: DialogInterface) {
        publishResult(ResultState.CLOSE)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or differently typed status gives null, which skips both populateViews and
        // setupButtons, so the layout keeps its default texts and no listeners are set here.
        val status = arguments?.get("status_param") as? ReservationStatus
        // May be null; populateViews passes it to orIfBlank with a string resource as the
        // alternative, and only for REQUESTED.
        val message = arguments?.get("message_param") as String?
        val title = arguments?.getString("reservation_title_param") ?: ""

        if (status != null) {
            populateViews(title, status, message)
            setupButtons(status)
        }

        ScreenTracker.trackScreen(this, "Reserve Amenity - Confirmation")
    }

    private fun setupButtons(status: ReservationStatus) {
        binding!!.also {
            it.closeButton.setOnClickListener { v -> dismissDialog(v) }
            it.primaryButton.setOnClickListener { v -> onPrimaryClick(status, v) }
            it.secondaryButton.setOnClickListener { v -> onSecondaryClick(status, v) }
        }
    }

    private fun dismissDialog(view: View) {
        dialog?.dismiss()
    }

    /**
     * Primary goes home for REQUESTED and to details for SCHEDULED; onSecondaryClick swaps the
     * two, so changing one mapping without the other makes both buttons do the same thing.
     */
    private fun onPrimaryClick(status: ReservationStatus, view: View) {
        when (status) {
            ReservationStatus.REQUESTED -> publishResult(ResultState.GO_HOME)
            ReservationStatus.SCHEDULED -> publishResult(ResultState.GO_DETAILS)
            else -> Unit
        }
    }

    private fun onSecondaryClick(status: ReservationStatus, view: View) {
        when (status) {
            ReservationStatus.REQUESTED -> publishResult(ResultState.GO_DETAILS)
            ReservationStatus.SCHEDULED -> publishResult(ResultState.GO_HOME)
            else -> Unit
        }
    }

    /**
     * Only the SCHEDULED title takes the reservation title as a format argument; for REQUESTED the
     * title is not used and the message can come from the arguments instead of a fixed string.
     */
    private fun populateViews(title: String, status: ReservationStatus, message: String?) {
        when (status) {
            ReservationStatus.REQUESTED -> {
                binding!!.titleText.text = getString(R.string.reservation_review_reservation_requested_title)
                binding!!.messageText.text = message.orIfBlank {
                    getString(R.string.reservation_review_reservation_requested_message)
                }
                binding!!.primaryButton.text = getString(R.string.reservation_review_reservation_requested_primary_button)
                binding!!.secondaryButton.text = getString(R.string.reservation_review_reservation_requested_secondary_button)
            }
            ReservationStatus.SCHEDULED -> {
                binding!!.titleText.text = getString(R.string.reservation_review_reservation_reserved_title, title)
                binding!!.messageText.text = getString(R.string.reservation_review_reservation_reserved_message)
                binding!!.primaryButton.text = getString(R.string.reservation_review_reservation_reserved_primary_button)
                binding!!.secondaryButton.text = getString(R.string.reservation_review_reservation_reserved_secondary_button)
            }
            else -> Unit
        }
    }

    /**
     * The key and the bundle name must match the listener in ZalraNiaFragment, which
     * casts the value back to ResultState.
     */
    private fun publishResult(state: ResultState) {
        setFragmentResult(
            "reservation_success_request_key",
            bundleOf("reservation_result_param" to state),
        )
    }

    companion object
}
