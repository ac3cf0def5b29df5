/*
 * Shows several kinds of list items in one RecyclerView by picking, for each item, a view that
 * matches its runtime type. getItemViewType turns the item's class into an integer code, and
 * onCreateViewHolder turns that code into a GenericViewHolder that wraps a fresh custom view.
 * ListAdapter compares old and new lists through ListItemDiffCallback, and onBindViewHolder passes
 * the current item to the holder. The optional click listener goes to every holder unchanged, and
 * any item type the adapter does not know falls back to a placeholder view.
 */
package com.elnorel.elnorel.ui.common.adapters.lists

import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.ListAdapter
import com.elnorel.elnorel.data.repositories.models.BmxPaymentRecord
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.Contact
import com.elnorel.elnorel.domain.model.DoorActivity
import com.elnorel.elnorel.ui.building_tab.amenities_reservations.amenities.AmenitySpaceItemView
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_guests_and_activity.ActivityView
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_guests_and_activity.ReservationGuestsView
import logging3.AppLogger
import com.elnorel.elnorel.utils.OnboardingNavigationListener
import com.elnorel.elnorel.widgets.ContactItemView
import kotlin.reflect.KClass
import guestsandactivity.GuestsAndActivityItem
import listheaders.ListHeader
import reservationviews.ReservationItemView
import listitemviews.PaymentRecordItemView
import listitemviews.PlaceholderItemView

/**
 * D is the common item type of the list; clickListener may be null, and it is passed as given to
 * every holder this adapter creates.
 */
@StabilityInferred(parameters = 0)
@OnboardingNavigationListener
class GenericRecyclerViewAdapter<D : ListItem>(
    private val viewClass: KClass<*>,
    private val clickListener: ((D) -> Unit)? = null,
) : ListAdapter<D, GenericViewHolder<D>>(ListItemDiffCallback()) {
    override fun onBindViewHolder(
        holder: GenericViewHolder<D>,
        position: Int,
    ) {
        // getItem reads from the list last submitted to ListAdapter, so the item always matches
        // what the differ currently shows.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): GenericViewHolder<D> {
        // viewType is the code returned by getItemViewType, and each branch builds a new view from
        // the parent's context.
        return when (viewType) {
            AMENITIES_ITEM_VIEW -> {
                GenericViewHolder(
                    AmenitySpaceItemView(parent.context),
                    clickListener,
                )
            }
            RESERVATION_ITEM_VIEW -> {
                GenericViewHolder(
                    ReservationItemView(parent.context),
                    clickListener,
                )
            }
            CONTACT_ITEM_VIEW -> {
                GenericViewHolder(
                    ContactItemView(parent.context),
                    clickListener,
                )
            }
            RESERVATION_GUESTS_VIEW -> {
                GenericViewHolder(
                    ReservationGuestsView(parent.context),
                    clickListener,
                )
            }
            ACTIVITY_VIEW -> {
                GenericViewHolder(
                    ActivityView(parent.context),
                    clickListener,
                )
            }
            PAYMENT_ITEM_VIEW -> {
                GenericViewHolder(
                    PaymentRecordItemView(parent.context),
                    clickListener,
                )
            }
            // ListHeader items also map to this code, so headers are drawn with
            // PlaceholderItemView.
            PLACEHOLDER_ITEM_VIEW -> {
                GenericViewHolder(
                    PlaceholderItemView(parent.context),
                    clickListener,
                )
            }
            else -> {
                // Reached when getItemViewType returns -1, meaning the item is none of the listed
                // classes; it still gets a placeholder view, so the list does not fail.
                AppLogger.warn(TAG, "Unknown type $viewType.")
                GenericViewHolder(
                    PlaceholderItemView(parent.context),
                    clickListener,
                )
            }
        }
    }

    /**
     * The type checks run in order and the first match wins, so a class that fits more than one
     * check gets the code of the earliest one.
     */
    override fun getItemViewType(position: Int): Int {
        // This logs on every call, and RecyclerView asks for the view type of each position it
        // lays out.
        AppLogger.verbose(TAG, "getItemViewType ${getItem(position)}")
        return when (getItem(position)) {
            is BmxAmenitySpace -> AMENITIES_ITEM_VIEW
            is BmxReservation -> RESERVATION_ITEM_VIEW
            is Contact -> CONTACT_ITEM_VIEW
            is DoorActivity -> ACTIVITY_VIEW
            is BmxPaymentRecord -> PAYMENT_ITEM_VIEW
            is ListHeader -> PLACEHOLDER_ITEM_VIEW
            is GuestsAndActivityItem -> RESERVATION_GUESTS_VIEW
            else -> -1
        }
    }

    companion object {
        private const val TAG = "GenericRecyclerViewAdapter"

        /**
         * These codes tie getItemViewType to onCreateViewHolder and only need to be distinct.
         * Adding a new item type means adding a code here, a branch in getItemViewType and a
         * branch in onCreateViewHolder.
         */
        const val AMENITIES_ITEM_VIEW = 5
        const val RESERVATION_ITEM_VIEW = 6
        const val CONTACT_ITEM_VIEW = 7
        const val RESERVATION_GUESTS_VIEW = 8
        const val ACTIVITY_VIEW = 9
        const val PAYMENT_ITEM_VIEW = 10
        const val PLACEHOLDER_ITEM_VIEW = 11
    }
}
