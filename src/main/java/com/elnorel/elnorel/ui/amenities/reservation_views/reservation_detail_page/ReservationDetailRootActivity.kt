/*
 * Hosts the reservation detail screen. start() passes the reservation and a flow flag through the
 * intent and stores the list fragment it came from in a companion field. onCreate injects the
 * factory, builds the shared view model, loads the reservation and then installs
 * ReservationDetailFragment to read it. On finishing, reservation flow reopens the reservation
 * list and the stored fragment is cleared.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_list.ReservationListFragment
import databinding.ReservationDetailRootActivityBinding
import javax.inject.Inject

class ReservationDetailRootActivity : AppCompatActivity() {

    private lateinit var reservationDetailViewModel: ReservationDetailViewModel
    private lateinit var binding: ReservationDetailRootActivityBinding
    private var isReservationFlow = false

    @Inject
    lateinit var reservationDetailViewModelFactory: ReservationDetailViewModel.ViewModelFactory

    companion object {

        /**
         * Lives beyond any single activity instance; each start call overwrites it, even with
         * null, and onDestroy clears it only when finishing.
         */
        private var sourceFragment: ReservationListFragment? = null

        fun start(context: Context?, reservation: BmxReservation? = null,
                  sourceFragment: ReservationListFragment? = null,
                  isReservationFlow: Boolean = false) {
            // A null context makes start a no-op, and sourceFragment is left unchanged.
            if (context == null) return
            val starter = Intent(context, ReservationDetailRootActivity::class.java)
            ReservationDetailRootActivity.sourceFragment = sourceFragment
            starter.putExtra("reservation", reservation)
            starter.putExtra("is_reservation_flow", isReservationFlow)
            context.startActivity(starter)
        }
    }

    fun refreshSourceFragment() {
        // Refreshes only while the list fragment is still added.
        sourceFragment?.takeIf { it.isAdded }?.refresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the ViewModelProvider call, because the lateinit factory is set by this
        // injection.
        ReservationDetailComponent.builder().build().inject(this)

        reservationDetailViewModel =
            ViewModelProvider(this, reservationDetailViewModelFactory).get(ReservationDetailViewModel::class.java)

        if (intent.extras != null) {
            // Loaded before the fragment is added, so its onViewCreated can read curReservation; a
            // missing parcel skips loading.
            intent.extras!!.getParcelable<BmxReservation?>("reservation")?.let { reservation ->
                reservationDetailViewModel.loadReservation(reservation)
            }
        }

        isReservationFlow = intent.extras?.getBoolean("is_reservation_flow", false) ?: false

        binding = ReservationDetailRootActivityBinding.inflate(layoutInflater).also {
            it.lifecycleOwner = this
        }

        setContentView(binding.root)

        supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            replace(R.id.full_page_fragment_container, ReservationDetailFragment.create(), "ReservationPageFragment")
            commit()
        }
    }

    override fun onDestroy() {
        // isFinishing separates a real exit from a configuration-change recreation, which keeps
        // sourceFragment for the new instance.
        if (isFinishing) {
            if (isReservationFlow) TabActivity.startWithReservationList(this, 1)
            sourceFragment = null
        }
        super.onDestroy()
    }

    override fun onNavigateUp(): Boolean {
        // Pops the top back-stack entry, if any, before the default up handling.
        supportFragmentManager.popBackStack()
        return super.onNavigateUp()
    }
}
