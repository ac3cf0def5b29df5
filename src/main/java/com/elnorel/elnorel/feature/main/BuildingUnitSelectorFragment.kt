/*
 * Shows a building list inside a top sheet and opens or collapses that sheet in response to a
 * shared sheet-state live data. onCreateView builds the adapter and starts observing the state,
 * and onViewCreated then creates the sheet behavior, hides the sheet and installs a callback. The
 * same SheetStateLiveData object is passed to the adapter, watched by this fragment and written by
 * the sheet callback, so changes from the list, the sheet and this fragment all meet there. A new
 * building list arrives through submitBuildings.
 */
package com.elnorel.elnorel.feature.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.AnalyticsTracker
import androidx.lifecycle.Observer
import app.databinding.BuildingSelectorViewBinding
import com.elnorel.elnorel.component.legacy.components.bottom_sheets.TopSheetBehavior
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.google.android.material.bottomsheet.BottomSheetBehavior
import livedata.SheetStateLiveData
import org.koin.android.ext.android.inject
import unitspinner.UnitSpinnerItem as Building
import widgets.UnitSpinnerAdapter

class BuildingUnitSelectorFragment : BaseFragment(null) {

    private lateinit var binding: BuildingSelectorViewBinding
    private lateinit var mAdapter: UnitSpinnerAdapter
    /**
     * Assigned only in onViewCreated, so calling collapseSheet or toggleSheet before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var topSheetBehavior: TopSheetBehavior
    private val tracker: AnalyticsTracker by inject()

    /**
     * Each value the observer receives toggles the sheet rather than setting an explicit state.
     */
    val sheetState = SheetStateLiveData()

    private fun observeSheetState() {
        sheetState.observe(viewLifecycleOwner, Observer {
            toggleSheet()
        })
    }

    /**
     * One list instance lives for the fragment's lifetime, and submitBuildings refills it in
     * place.
     */
    private var buildings: MutableList<Building> = mutableListOf()

    fun collapseSheet() {
        topSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * mAdapter is created in onCreateView, so this must not be called before the view exists.
     */
    fun submitBuildings(listOfBuildings: List<Building>) {
        buildings.clear()
        buildings.addAll(listOfBuildings)
        mAdapter.submitList(buildings)
        // The same list instance is submitted again, so force a full refresh
        mAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BuildingSelectorViewBinding.inflate(layoutInflater)
        setupRecyclerView()
        observeSheetState()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topSheetBehavior = TopSheetBehavior.from(binding.selectorTopSheet)
        // The sheet starts hidden, and toggleSheet treats hidden like collapsed, so the first
        // toggle expands it.
        topSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        topSheetBehavior.setCallback(object : TopSheetBehavior.Callback {
            override fun onStateChanged(topSheet: View, newState: Int) {
                // Only STATE_DRAGGING reports true, so every other state, including
                // STATE_EXPANDED, reports false.
                if (newState != BottomSheetBehavior.STATE_DRAGGING) {
                    sheetState.setExpanded(false)
                } else {
                    sheetState.setExpanded(true)
                }
                // Tracked each time the sheet settles fully expanded, so repeated openings log
                // repeated screen views.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    tracker.trackScreen(ScreenId.BUILDING_SWITCHER, this@BuildingUnitSelectorFragment::class.java)
                }
            }

            override fun onSlide(topSheet: View, slideOffset: Float, isOpening: Boolean?) {}
        })
    }

    private fun setupRecyclerView() {
        mAdapter = UnitSpinnerAdapter(sheetState)
        binding.buildingRecyclerView.adapter = mAdapter
    }

    /**
     * For example, HIDDEN or COLLAPSED goes to EXPANDED, while EXPANDED, DRAGGING or SETTLING goes
     * to COLLAPSED.
     */
    fun toggleSheet() {
        if (topSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN ||
            topSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED
        ) {
            topSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            topSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

}
