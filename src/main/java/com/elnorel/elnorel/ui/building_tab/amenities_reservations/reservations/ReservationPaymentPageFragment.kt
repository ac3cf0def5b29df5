/*
 * Shows the payment details of the reservation held in a ReservationDetailViewModel that is scoped
 * to the activity and shared with its other screens. onViewCreated picks a layout from the view
 * model's fee strategy. RECORD_PAYMENTS binds the paid state with a balance colour, the paid total
 * and the payment history. Any other value, including null, binds the unpaid state with a contact
 * card and no history. Both paths push the fee, rate type, duration and fee amount into the
 * payment details view. The binding exists only between onCreateView and onDestroyView.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import com.elnorel.elnorel.R
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.component.legacy.components.views.InfoCardType
import widgets.DividerItemDecoration as DrawableItemDecoration
import com.elnorel.elnorel.utils.AnalyticsTracker2
import app.databinding.FragmentReservationPaymentPageBinding as ReservationPaymentBinding

class ReservationPaymentPageFragment : Fragment() {

    private var _binding: ReservationPaymentBinding? = null
    private val binding get() = _binding!!

    /**
     * Obtained from the hosting activity, so its curReservation must already be set before this
     * fragment's view is created.
     */
    private val reservationViewModel by activityViewModels<ReservationDetailViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReservationPaymentBinding.inflate(inflater, container, false).also {
            // Ties data-bound observations in the layout to the view lifecycle rather than to the
            // fragment.
            it.lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is cleared to avoid holding destroyed
        // views.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the building's fee strategy, the unpaid layout is shown.
        val strategy = reservationViewModel.feeStrategy
        // The else branch covers null as well as the other strategies.
        when (strategy) {
            AmenityReservationsFeeStrategiesEnum.RECORD_PAYMENTS -> bindPaidState()
            else -> bindUnpaidState()
        }

        setupBackNavigation()
        AnalyticsTracker2.trackFragmentScreen(this, "Amenity Reservation Details - Payment")
    }

    private fun updateBalanceColor() {
        val reservation = reservationViewModel.curReservation

        // Writes the unpaid amount and reads it back; a zero balance switches the price text to
        // the zero-balance colour. In the paid flow, bindTotalField later replaces the amount with
        // the paid total, but the colour chosen here remains.
        binding.reservationPaymentDetails.setAmount(reservation.unpaidFeeAmountCents)
        val remainingBalance = binding.reservationPaymentDetails.amount
        if (remainingBalance == 0L) {
            val color = ContextCompat.getColor(requireContext(), R.color.payment_invoice_balance_zero)
            binding.reservationPaymentDetails.priceValue.setTextColor(color)
        }
    }

    private fun setupBackNavigation() {
        binding.toolbar.setNavigationOnClickListener(::onBackClicked)
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun bindUnpaidState() {
        showInfoCard(R.string.reservation_payment_contact_1)
        bindAmounts()
        bindDuration()
        bindPaymentStatus()
        setHistoryVisible(false)
    }

    private fun bindPaidState() {
        // A positive unpaid amount shows a negative contact card; zero or less hides the footer
        // entirely.
        if (reservationViewModel.curReservation.unpaidFeeAmountCents > 0) {
            showInfoCard(R.string.reservation_payment_contact_2, InfoCardType.NEGATIVE)
        } else {
            binding.reservationPaymentFooter.root.visibility = View.GONE
        }
        updateBalanceColor()
        bindAmounts()
        bindDuration()
        bindPaymentStatus()
        bindTotalField()
        setHistoryVisible(true)
    }

    private fun showInfoCard(@StringRes id: Int, type: InfoCardType = InfoCardType.NEUTRAL) {
        binding.reservationPaymentFooter.setType(type)
        binding.reservationPaymentFooter.setTitle(resources.getString(id))
    }

    private fun bindAmounts() {
        binding.reservationPaymentDetails.setFee(reservationViewModel.curReservation.feeCentsPerUnit)
        binding.reservationPaymentDetails.setRateType(reservationViewModel.curReservation.rateType)
        binding.reservationPaymentDetails.setEnabled(reservationViewModel.curReservation.isOverriddenFee)
    }

    private fun bindTotalField() {
        binding.reservationPaymentDetails.setAmount(reservationViewModel.curReservation.paidFeeAmountCents)
    }

    private fun bindDuration() {
        val reservation = reservationViewModel.curReservation
        // The end time minus the start time in milliseconds; for example, 10:00 to 12:00 gives
        // 7200000. A missing end yields 0, and a missing start is treated as 0, leaving the end's
        // epoch millis.
        val duration = reservation.endTime?.timeInMillis?.minus(
            reservation.startTime?.timeInMillis ?: 0L
        ) ?: 0L
        binding.reservationPaymentDetails.setMaximumDuration(duration)
    }

    private fun bindPaymentStatus() {
        binding.reservationPaymentDetails.setDeposit(reservationViewModel.curReservation.feeCents)
    }

    private fun setHistoryVisible(visible: Boolean) {
        binding.reservationPaymentSummary.root.visibility = if (visible) View.VISIBLE else View.GONE

        if (visible) {
            // The divider drawable must exist, because !! throws otherwise.
            val divider = ContextCompat.getDrawable(requireContext(), R.drawable.rv_divider)!!
            binding.reservationPaymentSummary.list.addItemDecoration(DrawableItemDecoration(divider, DividerItemDecoration.VERTICAL))
            // The reservation's payments feed the history list through the binding's items
            // variable.
            binding.setItems(reservationViewModel.curReservation.payments)
        }
    }

    companion object {

        /**
         * Takes no arguments, because all of the data comes from the activity-scoped view model.
         */
        fun newInstance(): ReservationPaymentPageFragment {
            return ReservationPaymentPageFragment()
        }
    }
}
