/*
 * Hosts a top sheet that lists buildings or units in a RecyclerView and opens or closes it on
 * request. The adapter and this fragment share one SheetDimmer: each value it emits makes the
 * fragment toggle the sheet, and sheet state changes set its visibility. The view must exist
 * before updateBuildings is called, and onViewCreated must have run before toggleSheet or
 * collapseSheet, because both use lateinit fields set there.
 */
package com.elnorel.elnorel.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnorel.elnorel.ui.common.adapters.lists.UnitSelectorAdapter
import com.elnorel.elnorel.ui.common.components.bottom_sheets.TopSheetBehavior
import com.elnorel.elnorel.utils.AnalyticsTracker2
import livedata.SheetDimmer
import databinding.BuildingUnitSelectorBinding
import models.UnitSelectorItem

class BuildingUnitSelectorFragment : Fragment() {

    private lateinit var binding: BuildingUnitSelectorBinding
    private lateinit var mAdapter: UnitSelectorAdapter
    lateinit var topSheetBehavior: TopSheetBehavior<FrameLayout>
    /**
     * It is passed to the adapter and observed in observeSheetToggle, which links list events to
     * sheet toggling.
     */
    val sheetDimmer = SheetDimmer()

    private val buildings = mutableListOf<UnitSelectorItem>()


    private fun observeSheetToggle(){
        sheetDimmer.observe(viewLifecycleOwner, Observer {
            toggleSheet()
        })
    }

    private fun setupRecyclerView() {
        mAdapter = UnitSelectorAdapter(sheetDimmer)
        binding.recyclerView.adapter = mAdapter
    }
    /**
     * Replaces the held list in place and then redraws every row, so an empty input clears the
     * sheet's list.
     */
    fun updateBuildings(listOfBuildings: List<UnitSelectorItem>) {
        buildings.clear()
        buildings.addAll(listOfBuildings)
        mAdapter.submitList(buildings)
        mAdapter.notifyDataSetChanged()
    }


     /**
      * A hidden or collapsed sheet opens to expanded, and any other state, including dragging or
      * settling, collapses it.
      */
     fun toggleSheet(){
         if(topSheetBehavior.state == TopSheetBehavior.STATE_HIDDEN || topSheetBehavior.state == TopSheetBehavior.STATE_COLLAPSED){
             topSheetBehavior.state = TopSheetBehavior.STATE_EXPANDED
         }
         else {
             topSheetBehavior.state = TopSheetBehavior.STATE_COLLAPSED
         }
    }

     fun collapseSheet(){
         topSheetBehavior.state = TopSheetBehavior.STATE_COLLAPSED
     }

     /**
      * The binding is assigned first because setupRecyclerView reads binding.recyclerView.
      */
     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = BuildingUnitSelectorBinding.inflate(layoutInflater).run {
        binding = this
        setupRecyclerView()
        observeSheetToggle()
        root
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topSheetBehavior = TopSheetBehavior.from(binding.selectorTopSheet)

        // The sheet starts hidden until toggleSheet opens it.
        topSheetBehavior.state = TopSheetBehavior.STATE_HIDDEN
        topSheetBehavior.addCallback(object : TopSheetBehavior.TopSheetCallback {

            override fun onStateChanged(view: View, i: Int) {
                // The dimmer is visible only while the user drags the sheet, and every other state
                // change hides it.
                if(i == TopSheetBehavior.STATE_DRAGGING){
                    sheetDimmer.setVisible(true)
                }
                else {
                    sheetDimmer.setVisible(false)
                }

                if(i == TopSheetBehavior.STATE_EXPANDED) {
                    AnalyticsTracker2.trackEvent(
                        "Building Switcher",
                        this@BuildingUnitSelectorFragment.javaClass.simpleName
                    )

                }


            }

            override fun onSlide(view: View, v: Float, b: Boolean?) {

            }
        })
    }

    companion object {

    }
}
