/*
 * Shows one reservation held in a view model shared with the host activity. When the view is
 * created it sets up the toolbar and status colours from that reservation. A pending-approval
 * reservation then gets only a description, while any other reservation gets sub-navigation
 * buttons that stack guest, payment, key-settings and policy pages over this one in the activity's
 * full-page container. Back presses and toolbar navigation both go through exitReservation, and
 * toolbar navigation may first ask the host activity to refresh the list it was opened from.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Building
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_guests_and_activity.GuestsAndActivityTabFragment
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_key_settings.ReservationKeySettingsFragment
import com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations.ReservationPaymentPageFragment
import com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations.ReservationPoliciesPageFragment
import com.elnorel.elnorel.utils.AnalyticsTracker2
import app.databinding.ReservationDetailBinding

class ReservationDetailFragment : Fragment() {

    /**
     * Scoped to the activity, so this is the instance ReservationDetailRootActivity built with its
     * factory and loaded the reservation into before adding this fragment.
     */
    private val viewModel: ReservationDetailViewModel by activityViewModels()

    private var _binding: ReservationDetailBinding? = null
    /**
     * Only valid between onCreateView and the reset in onDestroy; reading it outside that window
     * throws a NullPointerException.
     */
    private val binding get() = _binding!!

    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Lazy cast: the first access must happen while attached, and a host that isn't an
     * AppCompatActivity throws ClassCastException.
     */
    private val rootActivity by lazy { requireActivity() as AppCompatActivity }

    // region Lifecycle (Fragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_reservation, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view lifecycle owner lets binding expressions on the view model's LiveData stop
        // updating once the view is gone.
        _binding = ReservationDetailBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@ReservationDetailFragment.viewModel
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        backPressedCallback?.remove()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dispatcher = requireActivity().onBackPressedDispatcher

        // Bound to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed; the reference is also kept so exitReservation can remove it early.
        backPressedCallback = dispatcher.addCallback(viewLifecycleOwner) {
            handleBackPress()
        }

        // The toolbar and status are bound before either branch below changes the visibility of
        // other views.
        bindReservation(viewModel.curReservation)
        observeViewModel()

        if (viewModel.curReservation.isPendingApproval) {

            // Approvals would have a listed status of REQUESTED
            // Which contains just the 1 field, the description.
            val description = viewModel.curReservation.reservationDetailRequestedDescription
            // A null or empty description falls back to the generic requested text.
            binding.reservationDetailDescription.text =
                if (description.isNullOrEmpty()) getString(R.string.reservation_detail_requested_description)
                else description
            binding.pendingRequestedDescription.visibility = View.VISIBLE
            // Sub-navigation is hidden here, which is why its listeners are only set in the other
            // branch.
            binding.subNavActions.visibility = View.GONE
        } else {
            // Else we show the list of actions a user can perform in the reservation
            binding.subNavPayment.visibility =
                if (when (User.getSelectedUnit()?.building?.amenitySpaceReservationFeeStrategy) {
                        Building.AmenitySpaceReservationFeeStrategy.HIDE_FEES -> true
                        Building.AmenitySpaceReservationFeeStrategy.DISPLAY_FEES -> false
                        Building.AmenitySpaceReservationFeeStrategy.RECORD_PAYMENTS ->
                            viewModel.curReservation.feeCents <= 0L
                        else -> true
                    }
                ) View.GONE else View.VISIBLE
            setupSubNavListeners()
            viewModel.reservationKeychainWithKeys
        }

        AnalyticsTracker2.trackScreen(this, "Amenity Reservation Details")
    }

    // endregion

    private fun handleBackPress() {
        exitReservation()
    }

    private fun exitReservation() {
        // Removed first because rootActivity.onBackPressed goes through the same dispatcher; an
        // enabled callback would call handleBackPress again and recurse.
        backPressedCallback?.remove()
        // In reservation flow the home tab is started and this activity finished instead of a
        // plain back, and the early return skips onBackPressed.
        if (viewModel.isReservationFlow) {
            TabActivity.startWithHomeTab(rootActivity)
            rootActivity.finish()
            return
        }
        rootActivity.onBackPressed()
    }

    // region Fragment Navigation

    private fun showFragment(fragmentDetail: Fragment, tag: String) {
        parentFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            // Added rather than replaced, so this fragment stays underneath and reappears when the
            // pushed page's back-stack entry, named by the tag, is popped.
            add(R.id.full_page_fragment_container, fragmentDetail)
            addToBackStack(tag)
            commit()
        }
    }

    private fun setupSubNavListeners() {
        binding.subNavGuests.setOnClickListener { openGuestsTab(it) }
        binding.subNavPayment.setOnClickListener { openPaymentPage(it) }
        binding.subNavKeySettings.setOnClickListener { openKeySettings(it) }
        binding.subNavPolicies.setOnClickListener { openPolicies(it) }
    }

    private fun openGuestsTab(view: View) {
        showFragment(GuestsAndActivityTabFragment.create(), "GuestsAndActivityTabFragment")
    }

    private fun openPaymentPage(view: View) {
        showFragment(ReservationPaymentPageFragment.create(), "ReservationPaymentPage")
    }

    private fun openKeySettings(view: View) {
        showFragment(ReservationKeySettingsFragment.create(), "ReservationKeySettingsFragment")
    }

    private fun openPolicies(view: View) {
        showFragment(
            ReservationPoliciesPageFragment.newInstance(viewModel.curReservation.policies ?: listOf()),
            "ReservationPoliciesPage"
        )
    }

    // endregion

    // region ViewModel binding

    private fun observeViewModel() {
        // Any fetch-error signal is handled by onLoadingChanged, which only clears it.
        viewModel.showFetchError.observe(viewLifecycleOwner) { show ->
            onLoadingChanged(show)
        }
    }

    private fun onLoadingChanged(show: Boolean) {
        if (show) {
            // Dismissed at once, so no error is shown from this screen.
            viewModel.dismissFetchError()
        }
    }

    // endregion

    // region View binding

    private fun bindReservation(reservation: BmxReservation) {

        // The binding's toolbar becomes the activity's action bar, which is what the display
        // options below act on.
        rootActivity.setSupportActionBar(binding.toolbar)

        val supportActionBar = rootActivity.supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            // With an empty name the action bar title is hidden; otherwise the collapsing toolbar
            // shows the name.
            if (viewModel.reservationName.isEmpty())
                supportActionBar.setDisplayShowTitleEnabled(false)
            else
                binding.collapsingToolbar.title = viewModel.reservationName
        }

        // Overflow and navigation icons are tinted white using the activity theme; either may be
        // null, and then it is skipped.
        binding.toolbar.overflowIcon?.setTint(
            ResourcesCompat.getColor(
                resources,
                R.color.white,
                rootActivity.theme
            )
        )
        binding.toolbar.navigationIcon?.setTint(
            ResourcesCompat.getColor(
                resources,
                R.color.white,
                rootActivity.theme
            )
        )

        binding.toolbar.setNavigationOnClickListener { onNavigationClicked(it) }

        // Active wins over pending, which wins over expired. A reservation that is not active but
        // pending shows the requested text.
        binding.reservationStatusText.text =

            if (reservation.isActive)
                resources.getString(R.string.reservation_status_reserved)
            else
                if (reservation.isPendingApproval) resources.getString(R.string.reservation_status_requested)
                else resources.getString(R.string.reservation_status_expired)

        // The scrim and status bubble below use the same precedence as the status text so they
        // stay in sync.
        binding.collapsingToolbar.setContentScrimColor(
            if (reservation.isActive)
                ResourcesCompat.getColor(resources, R.color.reservation_scheduled, rootActivity.theme)
            else if (reservation.isPendingApproval)
                ResourcesCompat.getColor(resources, R.color.reservation_requested, rootActivity.theme)
            else
                ResourcesCompat.getColor(resources, R.color.reservation_expired, rootActivity.theme)
        )

        binding.reservationStatusBubble.setBackgroundColor(
            if (reservation.isActive)
                ResourcesCompat.getColor(resources, R.color.reservation_scheduled, rootActivity.theme)
            else if (reservation.isPendingApproval)
                ResourcesCompat.getColor(resources, R.color.reservation_requested, rootActivity.theme)
            else
                ResourcesCompat.getColor(resources, R.color.reservation_expired, rootActivity.theme)
        )
    }

    // endregion

    private fun onNavigationClicked(view: View) {
        if (viewModel.needsRefresh) {
            // The flag is cleared before refreshing so a later click does not refresh again. The
            // cast needs ReservationDetailRootActivity as host.
            viewModel.needsRefresh = false
            (rootActivity as ReservationDetailRootActivity).refreshSourceFragment()
        }
        exitReservation()
    }

    companion object {

        /**
         * Takes no arguments; the fragment reads everything from the activity-scoped view model.
         */
        fun create(): ReservationDetailFragment {
            return ReservationDetailFragment()
        }
    }
}
