/*
 * Shows a single reservation's detail page inside this activity. `start` packs a reservation
 * object, an id and a flow flag into the intent, and keeps the list fragment it was given in the
 * companion object. `onCreate` passes the current tenant, its unit and either the reservation or
 * its id to the view model, then observes the view model's `eventLive`. An event with content
 * replaces the container with `ReservationDetailFragment`. When the activity finishes, it clears
 * the stored list fragment, and in the reservation flow it also opens the tab screen's reservation
 * list.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.databinding.ActivityReservationRootBinding
import app.support.Event
import app.support.TenantHolder
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list.ReservationListFragment
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.model.domain.BmxReservation
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * This activity is just a container for the [ReservationDetailFragment].
 */
class ReservationDetailRootActivity : BaseActivity(null) {

    /**
     * This view model is supplied by Koin and is filled with tenant, unit and reservation data in
     * `onCreate`.
     */
    private val viewModel: ReservationDetailViewModel by viewModel()

    private lateinit var binding: ActivityReservationRootBinding
    /**
     * This is read from the intent in `onCreate` and checked in `onDestroy` to decide whether to
     * open the reservation list.
     */
    private var isReservationFlow: Boolean = false

    companion object {
        /**
         * This lives in the companion object, so it is shared by all instances and outlives any
         * one activity. `start` sets it, and `onDestroy` clears it only when the activity is
         * finishing.
         */
        private var listFragment: ReservationListFragment? = null
        private fun setListFragment(fragment: ReservationListFragment?) {
            listFragment = fragment
        }

        private fun handleEvent(context: ReservationDetailRootActivity, eventData: Event<*>) {
            // When this returns null, nothing happens, so the detail page is shown only for events
            // that still carry content.
            val consumed = eventData.getContentIfNotHandled()

            if (consumed != null) {
                // WE have an event!
                context.showDetailPage()
            }
        }

        fun start(
            context: Context?,
            reservation: BmxReservation? = null,
            fragment: ReservationListFragment? = null,
            isReservationFlow: Boolean = false,
            reservationId: String? = null
        ) {
            // When the context is null, nothing happens, and the list fragment is not stored
            // either.
            context?.let {
                val intent = Intent(context, ReservationDetailRootActivity::class.java)
                // This overwrites any fragment stored by an earlier `start`, including with null
                // when no fragment is passed.
                setListFragment(fragment)
                intent.putExtra("reservation", reservation)
                intent.putExtra("reservation_id", reservationId)
                intent.putExtra("is_reservation_flow", isReservationFlow)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tenant = TenantHolder.getCurrentTenant()
        viewModel.setTenant(tenant)

        if (tenant != null) {
            val unit = tenant.unit

            if (unit != null) {
                viewModel.setUnit(unit)
            }
        }

        // A reservation object in the extras takes precedence. The id is used only when no object
        // was passed, and if neither is present, the view model gets no reservation.
        val reservation: BmxReservation? = intent.extras?.getParcelable("reservation")

        if (reservation != null) {
            viewModel.applyReservation(reservation)
        } else {
            intent.extras?.getString("reservation_id")?.let { reservationId ->
                viewModel.retrieveReservation(reservationId)
            }
        }

        // This falls back to false both when the extras are missing and when the key is absent.
        isReservationFlow =
            intent.extras?.getBoolean("is_reservation_flow", false) ?: false

        binding = ActivityReservationRootBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        setContentView(binding.root)

        // The detail fragment is added only after the view model emits an event, not directly in
        // `onCreate`.
        viewModel.eventLive.observe(this, {
            handleEvent(this, it)
        })
    }

    override fun onDestroy() {
        // In the reservation flow, closing this screen opens the tab screen with the reservation
        // list. A configuration change does not close it.
        if (isFinishing) {
            if (isReservationFlow)
                TabActivity.openReservationList(this, 1)
            listFragment = null
        }

        super.onDestroy()
    }

    override fun onNavigateUp(): Boolean {
        supportFragmentManager.popBackStack()
        return super.onNavigateUp()
    }

    fun reloadReservationList() {
        // Nothing happens when no fragment was passed to `start` or when the fragment is no longer
        // added.
        listFragment?.takeIf { it.isAdded }?.reloadReservations()
    }

    private fun showDetailPage() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)
        transaction.replace(
            R.id.full_page_fragment_container,
            ReservationDetailFragment.create(), "ReservationPageFragment"
        )
        transaction.commit()
    }
}
