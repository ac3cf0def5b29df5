/*
 * Shows a paged, filterable list of amenity reservations and opens the detail activity when a row
 * is tapped. onAttach injects the view model factory and the snackbar, onViewCreated wires the
 * recycler, filter chips, swipe refresh and observers, and onResume reloads the list each time the
 * fragment resumes. ReservationListViewModel's state LiveData feeds the adapter and its
 * errorMessages drive snackbars; both callbacks also stop the loading indicators. The
 * filterSelection field is shared by the chip handler, the scroll listener, refresh and reload, so
 * every fetch uses the filter chosen last.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationListViewModel
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationViewState
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.ui.common.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.widgets.EndlessRecyclerScrollListener
import com.google.android.material.chip.ChipGroup
import databinding.ReservationListBinding
import javax.inject.Inject
import snackbar.Snackbar2
import units.LastSelectedUnitStore
import viewholders.ReservationRowHolder

class ReservationListFragment : Fragment() {

    private var binding: ReservationListBinding? = null
    private val _binding: ReservationListBinding
        get() = binding!!

    @Inject
    lateinit var factory: ReservationListViewModel.ReservationListViewModelFactory

    /**
     * Lazy so the factory injected in onAttach is set before first use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private val viewModel by lazy { ViewModelProvider(this, factory).get(ReservationListViewModel::class.java) }
    /**
     * Built with the fragment, so requireContext runs only when a row is clicked, not at
     * construction.
     */
    private val adapter = GenericRecyclerViewAdapter<BmxReservation>(ReservationRowHolder::class) { item ->
        ReservationDetailRootActivity.start(requireContext(), item, this)
    }

    @Inject
    lateinit var snackbar: Snackbar2
    private var filterSelection = FilterSelection.ACTIVE
    /**
     * Created for each view because it needs the recycler's layout manager, which exists only once
     * the view is inflated. It throws if the layout sets none.
     */
    private lateinit var loadMoreScrollListener: EndlessRecyclerScrollListener
    private fun createLoadMoreScrollListener() = run {
        // Scrolling near the end asks for the next page under whatever filter is selected at that
        // moment.
        object : EndlessRecyclerScrollListener(_binding.reservationRecycler.layoutManager!!) {
            override fun onLoadMore(view: RecyclerView) {
                viewModel.fetchNextPageReservations(filterSelection)
            }
        }
    }

    private fun setupViews() {
        _binding.reservationRecycler.adapter = adapter
        _binding.filterChipGroup.setOnCheckedChangeListener { group, checkedId ->
            onFilterChanged(group, checkedId)
        }
        loadMoreScrollListener = createLoadMoreScrollListener()
        _binding.reservationRecycler.addOnScrollListener(loadMoreScrollListener)
        _binding.swipeRefresh.setOnRefreshListener { onRefresh() }
    }

    private fun onFilterChanged(group: ChipGroup, checkedId: Int) {
        // Any checked id other than the two chips maps to ALL.
        filterSelection = when (checkedId) {
            R.id.scheduled_list_chip -> FilterSelection.ACTIVE
            R.id.completed_list_chip -> FilterSelection.EXPIRED
            else -> FilterSelection.ALL
        }
        viewModel.publishReservations(filterSelection, reset = true)
        // Reset after switching so the load-more listener's paging state starts over for the new
        // filter.
        loadMoreScrollListener.reset()
        updateTitle(filterSelection)
    }

    private fun onRefresh() = refreshList()

    private fun refreshList() {
        loadMoreScrollListener.reset()
        // fetchAll is true here, unlike reload, which also clears the list before fetching.
        viewModel.fetchReservations(filterSelection, fetchAll = true)
    }

    /**
     * Despite the name, it only reports an analytics screen name for the filter; nothing on screen
     * changes.
     */
    private fun updateTitle(selection: FilterSelection) {
        val title = when (selection) {
            FilterSelection.ALL -> "Amenity Reservations - All"
            FilterSelection.ACTIVE -> "Amenity Reservations - Active"
            FilterSelection.EXPIRED -> "Amenity Reservations - Expired"
        }
        AnalyticsTracker2.track(this, title)
    }

    private fun startObservers() {
        val collector = UnitChangeCollector(this)
        // Collection runs in the view's lifecycle scope, suspends while the view is below STARTED
        // and is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            LastSelectedUnitStore.unitChanges().collect(collector)
        }
        viewModel.state.observe(viewLifecycleOwner, { onReservationsChanged(it) })
        viewModel.errorMessages.observe(viewLifecycleOwner, { onSnackbarEvent(it) })
    }

    private fun onReservationsChanged(state: ReservationViewState) {
        // The commit callback runs after the list diff is applied, so the scroll to position 0
        // happens against the new items.
        adapter.submitList(state.reservations) {
            scrollToTopIfNeeded(state)
        }
        _binding.reservationRecycler.visibility = if (state.reservations.isNotEmpty()) View.VISIBLE else View.GONE
        _binding.reservationEmptyView.visibility = if (state.reservations.isEmpty()) View.VISIBLE else View.GONE
        _binding.initialProgressBar.visibility = View.GONE
        _binding.swipeRefresh.isRefreshing = false
    }

    private fun scrollToTopIfNeeded(state: ReservationViewState) {
        if (state.shouldScrollToTop) _binding.reservationRecycler.scrollToPosition(0)
    }

    private fun onSnackbarEvent(event: Event<Int?>) {
        val messageRes = event.content
        // A null resource id means no message, but the refresh spinner and progress bar are still
        // stopped.
        if (messageRes != null) {
            snackbar.make(_binding.root, messageRes).show()
        }
        _binding.swipeRefresh.isRefreshing = false
        _binding.initialProgressBar.visibility = View.GONE
    }

    /**
     * Called by UnitChangeCollector when the selected unit changes; empties the current list
     * before fetching again.
     */
    fun reload() {
        viewModel.clearReservations()
        viewModel.fetchReservations(filterSelection)
    }

    // Android lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ReservationListInjector.instance().component().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ReservationListBinding.inflate(layoutInflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        return _binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Shows the spinner at once because the fetch in refreshList finishes later, and the state
        // or error observer turns it off.
        _binding.swipeRefresh.isRefreshing = true
        refreshList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        startObservers()
        updateTitle(filterSelection)
    }

    companion object Factory {

        fun create(): ReservationListFragment {
            return ReservationListFragment()
        }
    }
}
