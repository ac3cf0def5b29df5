/*
 * Shows the selected unit's amenity reservations in a paged list that can be filtered and
 * refreshed, with ReservationListViewModel supplying the data. Each non-null unit from the
 * unit-change flow replaces unitId and clears and refetches the list. Every resume forces a fetch,
 * a chip change republishes data for the new filter, and scrolling near the end asks for the next
 * page. LiveData results go to the companion helpers, which get the fragment passed in and switch
 * between the list, empty and loading layouts. setupViews must run before onResume, because
 * refreshReservations resets the scroll listener that setupViews creates.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list

import app.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationListViewModel
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.feature.building_tab.amenities_reservations.reservations.ReservationListCardView
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import app.databinding.FragmentReservationListBinding
import analytics.events.digitsOnly
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import reservations.ReservationListState
import app.ui.snackbar.SnackbarFactory
import app.support.Logger2
import app.support.SingleUseValue
import unitselection.UnitChangeUseCase
import app.ui.widgets.PaginationScrollListener

@StabilityInferred(parameters = 0)
class ReservationListFragment : BaseFragment(null) {

    companion object {
        /**
         * Takes no arguments, so every instance starts with the ACTIVE filter and an empty unitId.
         */
        fun create(): ReservationListFragment {
            return ReservationListFragment()
        }

        private fun openReservationDetail(
            fragment: ReservationListFragment,
            reservation: BmxReservation
        ) {
            ReservationDetailRootActivity.start(
                fragment.requireContext(), reservation, fragment
            )
        }

        private fun renderReservations(fragment: ReservationListFragment, state: ReservationListState<BmxReservation>) {
            // The scroll runs in the submitList callback, not straight after the call, so it
            // happens once the new items are in place.
            fragment.adapter.submitList(state.reservations) {
                scrollToTopIfNeeded(state, fragment)
            }
            // An empty list shows layoutEmpty instead of the recycler. Either way the loading
            // layout and the refresh spinner are cleared.
            fragment.binding.recyclerView.isVisible = state.reservations.isNotEmpty()
            fragment.binding.layoutEmpty.isVisible = state.reservations.isEmpty()
            fragment.binding.layoutLoading.isVisible = false
            fragment.binding.swipeRefresh.isRefreshing = false
        }

        private fun scrollToTopIfNeeded(state: ReservationListState<BmxReservation>, fragment: ReservationListFragment) {
            // The list may be applied after the view is gone.
            if (state.isListChanged) {
                // Reads the nullable _binding with safe calls, so a late callback on a destroyed
                // view does nothing instead of throwing.
                fragment._binding?.recyclerView?.scrollToPosition(0)
            }
        }

        private fun showError(fragment: ReservationListFragment, result: SingleUseValue<Int>) {
            // When take() yields null, no snackbar is shown, but the spinner and loading layout
            // below are still hidden.
            result.take()
                ?.also { resId ->
                    fragment.binding.root.let {
                        fragment.snackbarFactory.errorSnackbar(it, resId).show()
                    }
                }
            fragment.binding.swipeRefresh.isRefreshing = false
            fragment.binding.layoutLoading.visibility = View.GONE
        }
    }

    private val viewModel: ReservationListViewModel by viewModel()

    private val adapter = GenericRecyclerViewAdapter<BmxReservation>(
        ReservationListCardView::class
    ) { openReservationDetail(this@ReservationListFragment, it) }

    private var _binding: FragmentReservationListBinding? = null
    /**
     * Throws if read before onCreateView or after _binding is cleared in onDestroyView.
     */
    private val binding: FragmentReservationListBinding get() = _binding!!
    private val snackbarFactory: SnackbarFactory by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val tracker: AnalyticsTracker by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * Stays empty until the unit flow emits. refreshReservations skips fetching while it is empty,
     * but reloadReservations has no such check.
     */
    private var unitId: String = ""
    /**
     * Held on the fragment rather than the view, so it outlives view recreation.
     */
    private var filterSelection: FilterSelection = FilterSelection.ACTIVE

    private fun refreshReservations() {
        if (unitId.isNotEmpty()) {
            binding.swipeRefresh.isRefreshing = true
            // Resets paging before the forced fetch, so the listener can request page loads again
            // from the top.
            scrollListener.reset()
            viewModel.fetchReservations(unitId, filterSelection, true)
        }
    }

    private fun trackFilterScreen(currentFilterSelection: FilterSelection) {
        // An exhaustive when, so adding a FilterSelection value fails to compile until it gets a
        // ScreenId here.
        val screenId = when(currentFilterSelection) {
            FilterSelection.ACTIVE -> ScreenId.AMENITY_RESERVATIONS_ACTIVE
            FilterSelection.EXPIRED -> ScreenId.AMENITY_RESERVATIONS_EXPIRED
            FilterSelection.ALL -> ScreenId.AMENITY_RESERVATIONS_ALL
        }
        tracker.trackScreen(screenId, ReservationListFragment::class.java)
    }

    private fun startObservers() {
        //Update Unit Id when unit changes
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            UnitChangeUseCase.getSelectedUnit().collect {
                it?.let {
                    unitId = it.id.digitsOnly()
                    reloadReservations()
                    Logger2.info("ReservationListFragment", "Unit Change Triggered")
                }
            }
        }

        // Tied to viewLifecycleOwner, so these observers are removed along with the view.
        viewModel.reservations.observe(viewLifecycleOwner) { renderReservations(this,it) }
        viewModel.errors.observe(viewLifecycleOwner) { showError(this,it) }
    }

    fun reloadReservations() {
        // Clearing first keeps the previous unit's items from staying on screen while the new
        // fetch runs without the force flag.
        viewModel.clearReservations()
        viewModel.fetchReservations(unitId, filterSelection)
    }

    private fun setupViews() {
        binding.recyclerView.adapter = adapter
        // Any checked id other than the scheduled and completed chips, including none, maps to
        // ALL. Changing the filter republishes data through the view model instead of fetching,
        // and resets paging.
        binding.chipGroup.setOnCheckedChangeListener { group, checkedId ->
            filterSelection = if (checkedId == R.id.scheduled_list_chip) FilterSelection.ACTIVE
            else if (checkedId == R.id.completed_list_chip) FilterSelection.EXPIRED
            else FilterSelection.ALL
            viewModel.publishReservations(filterSelection, true)
            scrollListener.reset()
            trackFilterScreen(filterSelection)
        }
        // This must be assigned here, before onResume calls scrollListener.reset().
        scrollListener = createScrollListener()
        binding.recyclerView.addOnScrollListener(scrollListener)
        binding.swipeRefresh.setOnRefreshListener { refreshReservations() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates with the fragment's layoutInflater rather than the inflater parameter, and
        // gives the binding the view lifecycle as its owner.
        _binding = FragmentReservationListBinding.inflate(layoutInflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once this is null, binding throws, and only the nullable _binding is safe to read.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Every resume forces a fetch when a unit is known.
        refreshReservations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        startObservers()
        // Logs a screen view for the current filter each time the view is created.
        trackFilterScreen(filterSelection)
    }

    /**
     * Built in setupViews for each new view. The recycler must already have a
     * layout manager, because nothing here sets one and !! throws otherwise.
     */
    private lateinit var scrollListener: PaginationScrollListener

    private fun createScrollListener(): PaginationScrollListener {
        val layoutManager: RecyclerView.LayoutManager = binding.recyclerView.layoutManager!!
        return object : PaginationScrollListener(layoutManager) {
            override fun onLoadMore(view: RecyclerView) {
                // Passes only the current filter, not unitId.
                viewModel.fetchNextPageReservations(filterSelection)
            }
        }
    }

}
