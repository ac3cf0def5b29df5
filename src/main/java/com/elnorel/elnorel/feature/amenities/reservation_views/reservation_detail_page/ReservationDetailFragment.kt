/*
 * Shows the detail header for one amenity reservation and opens its sub-pages, reading all data
 * from a ReservationDetailViewModel scoped to the host activity and shared with those pages.
 * onCreateView binds the layout to that view model. onViewCreated then registers a back handler,
 * colors the toolbar and header from the reservation's status, and shows one of two states: the
 * requested state with a description, or the sub-navigation with a keychain fetch. Sub-pages are
 * stacked above this fragment, so back first pops them. Leaving always goes through navigateBack,
 * after the host list is reloaded if isUpdated was set.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page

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
import app.databinding.ReservationDetailBaseBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity.GuestsAndActivityTabFragment
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_key_settings.ReservationKeySettingsFragment
import com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations.ReservationPaymentPageFragment
import com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations.ReservationPoliciesPageFragment
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum

class ReservationDetailFragment : BaseFragment(ScreenId.AMENITY_RESERVATION_DETAILS) {

    companion object {
        fun create() = ReservationDetailFragment()
    }

    private var _binding: ReservationDetailBaseBinding? = null
    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroy has cleared
     * _binding.
     */
    private val binding: ReservationDetailBaseBinding get() = checkNotNull(_binding)

    /**
     * Kept so navigateBack can remove it before calling the activity's onBackPressed; otherwise
     * that call would come back into this same callback.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Resolved on first use, which happens only after the fragment is attached; requireActivity
     * throws if it is not.
     */
    private val appActivity by lazy {
        resolveActivity()
    }
    /**
     * Scoped to the activity, so the sub-pages opened below and this page read the same
     * currentReservation and flags.
     */
    private val viewModel: ReservationDetailViewModel by activityViewModels()

    private fun observeChanges() {
        // Only a true value triggers finishLoading; false emissions are ignored.
        viewModel.saving.observe(viewLifecycleOwner) { savingState ->
            if (savingState) {
                viewModel.finishLoading()
            }
        }
    }

    private fun applyReservation(reservation: BmxReservation) {

        // Must run before supportActionBar is read, or the bar would not be this toolbar.
        appActivity.setSupportActionBar(binding.toolbar)
        val actionBar = appActivity.supportActionBar

        actionBar?.run {
            // show back button on toolbar
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // An empty name hides the title entirely instead of showing a blank one.
            if (viewModel.reservationName.isEmpty()) {
                setDisplayShowTitleEnabled(false)
            } else {
                binding.collapsingToolbar.title = viewModel.reservationName
            }
        }

        binding.toolbar.overflowIcon?.setTint(
            ResourcesCompat.getColor(resources, R.color.white, appActivity.theme)
        )
        binding.toolbar.navigationIcon?.setTint(
            ResourcesCompat.getColor(resources, R.color.white, appActivity.theme)
        )

        binding.toolbar.setNavigationOnClickListener {
            // The flag is cleared before reloading so that a later exit does not reload the list
            // again. The cast throws ClassCastException if the host is any other activity.
            if (viewModel.isUpdated) {
                viewModel.isUpdated = false
                (appActivity as ReservationDetailRootActivity).reloadReservationList()
            }
            navigateBack()
        }

        // isActive is tested first, so a reservation flagged both active and awaiting approval
        // reads as reserved; the two color blocks below use the same order.
        binding.statusText.text = when {
            reservation.isActive -> resources.getString(R.string.reservation_status_reserved)
            reservation.isAwaitingApproval -> resources.getString(R.string.reservation_status_requested)
            else -> resources.getString(R.string.reservation_status_expired)
        }

        binding.collapsingToolbar.setContentScrimColor(
            when {
                reservation.isActive -> ResourcesCompat.getColor(
                    resources,
                    R.color.reservation_scheduled,
                    appActivity.theme
                )

                reservation.isAwaitingApproval -> ResourcesCompat.getColor(
                    resources,
                    R.color.reservation_requested,
                    appActivity.theme
                )

                else -> ResourcesCompat.getColor(
                    resources,
                    R.color.reservation_expired,
                    appActivity.theme
                )
            }
        )

        // Uses the same status color as the scrim so the expanded header and the collapsed toolbar
        // match.
        binding.headerBackground.setBackgroundColor(
            when {
                reservation.isActive -> ResourcesCompat.getColor(
                    resources,
                    R.color.reservation_scheduled,
                    appActivity.theme
                )

                reservation.isAwaitingApproval -> ResourcesCompat.getColor(
                    resources,
                    R.color.reservation_requested,
                    appActivity.theme
                )

                else -> ResourcesCompat.getColor(
                    resources,
                    R.color.reservation_expired,
                    appActivity.theme
                )
            }
        )
    }

    private fun resolveActivity(): AppCompatActivity {
        return requireActivity() as AppCompatActivity
    }

    private fun navigateBack() {
        backPressedCallback?.remove()

        // A read-only view exits to the home tab and finishes this activity instead of returning
        // to the previous screen.
        if (viewModel.isReadOnly) {
            TabActivity.openHomeTab(appActivity)
            appActivity.finish()
        } else {
            // With this callback removed, the dispatcher falls through to the next enabled
            // callback or the activity's default back behaviour.
            appActivity.onBackPressed()
        }
    }

    private fun showFragment(fragmentPage: Fragment, tag: String) {
        // add, not replace, keeps this fragment's view alive underneath; the tag names the back
        // stack entry that the back callback later pops.
        parentFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(R.id.full_page_fragment_container, fragmentPage)
            .addToBackStack(tag)
            .commit()
    }

    private fun setClickListeners() {

        // Guests and Activity button
        binding.subNavGuests.setOnClickListener {
            showFragment(
                GuestsAndActivityTabFragment.create(),
                "GuestsAndActivityTabFragment"
            )
        }

        // Payment button
        binding.subNavPayment.setOnClickListener {
            showFragment(
                ReservationPaymentPageFragment.newInstance(),
                "ReservationPaymentPage"
            )
        }

        // Policies button
        binding.subNavPolicies.setOnClickListener {
            // Null policies are passed as an empty list.
            val policiesPageFragment = ReservationPoliciesPageFragment.newInstance(
                viewModel.currentReservation.policies ?: emptyList()
            )
            showFragment(
                policiesPageFragment,
                "ReservationPoliciesPage"
            )
        }

        // Key Settings button
        binding.subNavKeySettings.setOnClickListener {
            showFragment(
                ReservationKeySettingsFragment.newInstance(),
                "ReservationKeySettingsFragment"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_reservation, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = ReservationDetailBaseBinding.inflate(inflater, container, false)

        // Lets LiveData used in the layout's binding expressions refresh with the view's
        // lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removing an already removed callback has no effect, so this is harmless after
        // navigateBack.
        backPressedCallback?.remove()

        // From here on the binding getter throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // respond to the system back button event
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            // Pages opened over this one (sub-pages, a door release) are on the back stack.
            if (parentFragmentManager.backStackEntryCount > 0) {
                // Pops only the top sub-page; this fragment stays and its callback keeps handling
                // back.
                parentFragmentManager.popBackStack()
            } else {
                if (viewModel.isUpdated) {
                    viewModel.isUpdated = false
                    (appActivity as ReservationDetailRootActivity).reloadReservationList()
                }
                navigateBack()
            }
        }

        // Must run after the callback is registered, because it installs the toolbar whose
        // navigation click calls navigateBack.
        applyReservation(viewModel.currentReservation)

        observeChanges()

        if (viewModel.currentReservation.isAwaitingApproval) {
            // Falls back to the bundled string when the reservation's own text is null or empty.
            binding.descriptionText.text =
                viewModel.currentReservation.reservationDetailRequestedDescription.takeIf {
                    !it.isNullOrEmpty()
                } ?: getString(R.string.reservation_detail_requested_description)
            binding.requestedGroup.visibility = View.VISIBLE
            binding.defaultGroup.visibility = View.GONE
        } else {
            // DISPLAY_FEES always shows Payment. RECORD_PAYMENTS shows it only for a fee above
            // zero: 2500 cents shows it, 0 hides it. Any other strategy hides it.
            binding.subNavPayment.visibility =
                when (viewModel.feeStrategy) {
                    AmenityReservationsFeeStrategiesEnum.DISPLAY_FEES -> View.VISIBLE
                    AmenityReservationsFeeStrategiesEnum.RECORD_PAYMENTS ->
                        if (viewModel.currentReservation.feeCents > 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                    else -> View.GONE
                }
            // Listeners and the keychain fetch are set only outside the requested state, so in
            // that state the sub-navigation buttons do nothing when tapped.
            setClickListeners()
            viewModel.getReservationKeychainWithKeys()
        }
    }
}
