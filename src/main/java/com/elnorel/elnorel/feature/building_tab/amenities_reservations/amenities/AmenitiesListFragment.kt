/*
 * Shows the current tenant's amenity spaces as a list of cards, with a progress bar and an empty
 * state. onCreateView inflates the binding, and onViewCreated sets up the recycler and observers
 * before asking the view model to fetch. Each posted list goes to the adapter, and once the
 * adapter has applied it, or an error arrives, the progress bar is hidden and the empty group is
 * toggled. A collector on the selected unit triggers further fetches while the view is started.
 * Tapping a card opens that amenity with a slide transition.
 */
package com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.amenity.AmenityActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import app.databinding.FragmentAmenitiesListBinding
import app.bmx.AmenitySpacePreview
import logging3.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import unitselection.UnitChangeUseCase
import widgets.SpacingItemDecoration

class AmenitiesListFragment : BaseFragment(ScreenId.AMENITIES) {

    private var _binding: FragmentAmenitiesListBinding? = null
    /**
     * Throws if read while _binding is null, i.e. before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: AmenitiesViewModel by viewModel()
    /**
     * The adapter belongs to the fragment rather than the view, so it survives onDestroyView; each
     * row is an AmenityListCardView, and a click passes the tapped item to openAmenity.
     */
    private val adapter = GenericRecyclerViewAdapter(
        vClass = AmenityListCardView::class,
        onClickItem = ::openAmenity
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAmenitiesListBinding.inflate(layoutInflater, container, false)
        binding.lifecycleOwner = this.viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter removes the fragment-held adapter's link to the view being
        // destroyed.
        binding.amenitiesRecycler.adapter = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new RecyclerView is inflated with each view, so adding the decoration here does not
        // stack decorations.
        binding.amenitiesRecycler.addItemDecoration(
            SpacingItemDecoration(requireContext(), 16, 8, 16, 16)
        )
        binding.amenitiesRecycler.adapter = adapter

        viewModel.amenities.observe(this.viewLifecycleOwner) {
            adapter.submitList(it) {
                // The commit callback can run after onDestroyView, when binding would throw, so it
                // checks _binding first.
                if (_binding != null) hideProgressBar()
            }
        }
        // A failed fetch ends the loading too, with the list or its empty state.
        viewModel.errors.observe(this.viewLifecycleOwner) {
            if (it.take() != null) hideProgressBar()
        }
        // Fetches on every view creation; the unit collector below can start further fetches.
        viewModel.fetchAmenitiesList()

        // Refetch whenever the selected unit changes
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Each emission calls fetchAmenitiesList, which cancels any running fetch;
            // launchWhenStarted suspends this collector while the view is stopped.
            UnitChangeUseCase.getSelectedUnit().collect {
                viewModel.fetchAmenitiesList()
                AppLogger.getLogger().logInfo("AmenitiesListFragment", "Unit Change Triggered")
            }
        }
    }

    private fun openAmenity(amenity: AmenitySpacePreview) {
        // A missing id is passed on as an empty string.
        AmenityActivity.start(requireContext(), amenity.amenitySpaceId ?: "")
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /** Called once a result (empty or not) has been submitted to the adapter, or a fetch has
     * failed: hides the progress bar and shows either the list or the empty state.
     */
    private fun hideProgressBar() {
        binding.progressBar.visibility = View.GONE
        updateEmptyState()
    }

    private fun updateEmptyState() {
        // Uses the adapter's applied list rather than the LiveData value, so the empty state
        // matches what is on screen.
        binding.nothingGroup.visibility = if (adapter.currentList.size == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    companion object {
        fun newInstance(): AmenitiesListFragment = AmenitiesListFragment()
    }
}
