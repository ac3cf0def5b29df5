/*
 * Shows the amenity spaces of the selected unit as a list, with a progress bar until the first
 * outcome and an empty-state group when there are no items. After injection in onAttach,
 * onViewCreated sets up the adapter, observes the view model's page and error streams, and fetches
 * for the selected unit. Each page goes to the adapter, and its submit callback hides the progress
 * bar and rechecks the empty state. An error event takes the same route without changing the list,
 * and later unit changes start new fetches.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.amenities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.ui.common.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.ui.common.adapters.lists.ListItemSpacingDecoration
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import app.databinding.FragmentAmenitiesListBinding
import events.LastSelectedUnitStore
import javax.inject.Inject
import results.Page

@Suppress("MemberVisibilityCanBePrivate")
class AmenitiesListFragment : Fragment() {

    companion object Factory {
        fun newInstance() = AmenitiesListFragment()
    }

    private var _binding: FragmentAmenitiesListBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView or after onDestroyView has cleared the
     * binding.
     */
    private val binding get() = checkNotNull(_binding)

    @Inject
    lateinit var amenitiesViewModelFactory: AmenitiesViewModel.ViewModelFactory
    private lateinit var amenitiesViewModel: AmenitiesViewModel

    private val amenitiesAdapter = GenericRecyclerViewAdapter<BmxAmenitySpace>(
        AmenitySpaceItemView::class
    ) {
        // Tapping an item opens its detail page; requireContext is read at click time, so the
        // fragment must still be attached.
        AmenityDetailPageActivity.start(requireContext(), it)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must come before the lookup below, because reading the lateinit factory first
        // would throw.
        AppInjector.component().subcomponent().inject(this)
        // Scoped to the fragment rather than its view, so the same instance and its last page
        // survive view recreation and configuration changes.
        amenitiesViewModel = ViewModelProvider(this, amenitiesViewModelFactory).get(
            AmenitiesViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAmenitiesListBinding.inflate(layoutInflater, container, false)

        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter belongs to the fragment and outlives the view, so it is detached before the
        // binding is dropped.
        binding.recyclerView.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.trackScreen(this, "Amenities")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.addItemDecoration(
            ListItemSpacingDecoration(requireContext(), 8, 8, 16, 16)
        )
        binding.recyclerView.adapter = amenitiesAdapter
        // LiveData replays its latest value to a new observer, so a recreated view gets the cached
        // page right away.
        amenitiesViewModel.amenities.observe(viewLifecycleOwner, ::onAmenitiesChanged)
        // A failed fetch ends the loading too, with the list or its empty state.
        amenitiesViewModel.errorMessage.observe(viewLifecycleOwner) {
            if (it.getContentIfNotHandled() != null) onListSubmitted()
        }
        // With no selected unit, an empty id is passed on.
        amenitiesViewModel.fetchAmenitiesList(User.selectedUnit?.id.orEmpty())
        // Reload the list whenever the selected unit changes
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            LastSelectedUnitStore.selectedUnitFlow.collect {
                // Reads the unit from User again instead of using the emitted value; collection
                // pauses whenever the view drops below STARTED.
                amenitiesViewModel.fetchAmenitiesList(User.selectedUnit?.id.orEmpty())
                Logger2.info("AmenitiesListFragment", "Unit Change Triggered")
            }
        }
    }

    private fun onAmenitiesChanged(payload: Page<BmxAmenitySpace>) {
        // onListSubmitted runs as the completion callback, so the empty-state check reads the list
        // after the new items are in.
        amenitiesAdapter.submitList(payload.items, ::onListSubmitted)
    }

    private fun onListSubmitted() {
        // The callback can arrive after onDestroyView, and reading binding then would throw.
        if (_binding == null) return
        binding.initialProgressBar.isVisible = false
        updateEmptyState()
    }

    private fun updateEmptyState() {
        // Visible only at zero items, as with a page that has no items, or with an error before
        // any page was submitted.
        binding
            .amenityNothingGroup
            .isVisible = amenitiesAdapter.currentList.size == 0
    }
}
