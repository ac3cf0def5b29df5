/*
 * Data-binding adapters for reservation screens. They join list items into text, show a
 * reservation's status label, and colour and label door-release methods. They also feed
 * recurring-time and payment-record lists into RecyclerViews. The list adapters reuse any
 * GenericRecyclerViewAdapter already on the view, so repeated bindings update the same adapter
 * instead of replacing it.
 */
package app.binding.adapters

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.doors.release.DoorReleaseMethodDisplays
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.component.legacy.components.lists.PaymentRecordItem
import com.elnorel.elnorel.component.legacy.components.lists.RecurringTimeItem
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.BmxPaymentRecord
import com.elnorel.elnorel.model.domain.BmxReservation
import app.schedule.RecurringAccessTime as BmxRecurringAccessTime

object ReservationBindings {

    @JvmStatic
    @BindingAdapter("joinedItems")
    fun setJoinedItems(view: TextView, items: List<*>) {
        // Uses each item's toString, one per line; an empty list yields empty text.
        view.text = items.joinToString("\n")
    }

    @JvmStatic
    @BindingAdapter("reservationStatus")
    fun setReservationStatus(view: TextView, reservation: BmxReservation) {

        // Active reservations hide the label entirely; every other reservation makes it visible
        // before its status is chosen.
        if (reservation.isActive) {
            view.visibility = View.GONE
            return
        } else {
            view.visibility = View.VISIBLE
        }
        when {
            // The started check comes first, so a reservation that has started and is still
            // awaiting approval shows as expired. If neither condition holds, the text and colour
            // keep whatever was set previously.
            reservation.getHasStarted() -> {
                view.text = view.context.resources.getString(R.string.reservation_status_expired)
                view.setTextColor(ContextCompat.getColor(view.context, R.color.reservation_text_expired))
            }
            reservation.isAwaitingApproval -> {
                view.text = view.context.resources.getString(R.string.reservation_status_requested)
                view.setTextColor(ContextCompat.getColor(view.context, R.color.reservation_requested))
            }
            else -> return
        }
    }

    @JvmStatic
    @BindingAdapter("doorReleaseLabel")
    fun TextView.setDoorReleaseLabel(method: BmxDoorRelease.DoorReleaseMethod?) {
        // A null method is passed straight to getDisplay, which supplies the label resource.
        setText(DoorReleaseMethodDisplays.INSTANCE.getDisplay(method).label)
    }

    @JvmStatic
    @BindingAdapter("doorReleaseColor")
    fun TextView.setDoorReleaseColor(method: BmxDoorRelease.DoorReleaseMethod?) {

        // The display's code is resolved as a colour resource for the current context.
        setTextColor(ContextCompat.getColor(
                context,
                DoorReleaseMethodDisplays.INSTANCE.getDisplay(method).code))
    }

    @JvmStatic
    @BindingAdapter("recurringTimes")
    fun setRecurringTimes(view: RecyclerView, timeSlots: List<BmxRecurringAccessTime>) {

        // The existing adapter is cast without a type check; a new one is only built when the view
        // has no adapter yet.
        val adapter = view.adapter as GenericRecyclerViewAdapter<BmxRecurringAccessTime>?
                ?: GenericRecyclerViewAdapter(RecurringTimeItem::class)

        adapter.submitList(timeSlots)
        view.adapter = adapter
    }

    @JvmStatic
    @BindingAdapter("paymentRecords")
    fun setPaymentRecords(view: RecyclerView, paymentRecords: List<BmxPaymentRecord>?) {

        // A null list leaves the RecyclerView and any adapter it already has untouched.
        if (paymentRecords != null) {
            val adapter = view.adapter as GenericRecyclerViewAdapter<BmxPaymentRecord>?
                    ?: GenericRecyclerViewAdapter(PaymentRecordItem::class)

            adapter.submitList(paymentRecords)
            view.adapter = adapter
        }
    }
}
