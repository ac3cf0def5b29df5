/*
 * Shows a list whose items may belong to several classes, choosing a card view for each item's
 * class. getItemViewType maps the item's runtime class to a code from 5 to 11. onCreateViewHolder
 * maps that code to a CustomListViewHolder wrapping the matching card, passing onClickItem to
 * every holder. onBindViewHolder then hands the item to holder.bind. List diffing is done by
 * ItemDiffCallback.
 */
package com.elnorel.elnorel.component.legacy.adapters.lists

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.bmx.AmenitySpacePreview
import app.bmx.BmxContact
import app.schedule.RecurringAccessTime
import app.support.Logger2
import app.support.RuntimeAnnotation
import com.elnorel.elnorel.component.legacy.components.lists.PaymentRecordItem
import com.elnorel.elnorel.component.legacy.components.lists.RecurringTimeItem
import com.elnorel.elnorel.component.legacy.widget.BmxContactCardView
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity.GuestActivityCardView
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity.GuestCardView
import com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities.AmenityListCardView
import com.elnorel.elnorel.feature.building_tab.amenities_reservations.reservations.ReservationListCardView
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.BmxPaymentRecord
import com.elnorel.elnorel.model.domain.BmxReservation
import keyview.KeyViewData
import widgets.AccessSchedule2
import widgets.CustomListViewHolder
import types.TypeKey

@RuntimeAnnotation
class GenericRecyclerViewAdapter<D : AccessSchedule2>(
    private val vClass: TypeKey,
    private val onClickItem: ((D) -> Unit)? = null,
) : ListAdapter<D, CustomListViewHolder<D>>(
    ItemDiffCallback()
) {

    companion object {}

    /**
     * All binding is left to the holder; this adapter only chooses the card type.
     */
    override fun onBindViewHolder(holder: CustomListViewHolder<D>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomListViewHolder<D> {
        // These codes must match the ones in getItemViewType; for example, a BmxPaymentRecord gets
        // 10 there and a PaymentRecordItem card here.
        return when (viewType) {
            5 -> CustomListViewHolder(
                AmenityListCardView(parent.context), onClickItem
            )

            6 -> CustomListViewHolder(
                ReservationListCardView(parent.context), onClickItem
            )

            7 -> CustomListViewHolder(
                BmxContactCardView(parent.context), onClickItem
            )

            8 -> CustomListViewHolder(
                GuestCardView(parent.context), onClickItem
            )

            9 -> CustomListViewHolder(
                GuestActivityCardView(parent.context), onClickItem
            )

            10 -> CustomListViewHolder(
                PaymentRecordItem(parent.context), onClickItem
            )

            11 -> CustomListViewHolder(
                RecurringTimeItem(parent.context), onClickItem
            )

            else -> {
                Logger2.error("GenericRecyclerViewAdapter", "Unknown type $viewType.")
                CustomListViewHolder(
                    RecurringTimeItem(parent.context), onClickItem
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The checks run in order and the first match wins, so an item of more than one listed
        // type gets the earlier code. The codes are not in numeric order; for example, KeyViewData
        // maps to 8.
        return when (val item = getItem(position)) {
            is AmenitySpacePreview -> 5
            is BmxReservation -> 6
            is BmxContact -> 7
            is BmxDoorRelease -> 9
            is BmxPaymentRecord -> 10
            is RecurringAccessTime -> 11
            is KeyViewData -> 8
            else -> -1
        }
    }
}
