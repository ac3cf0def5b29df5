/*
 * Hosts a two-page tabbed screen in a ViewPager2, with the amenities list at position 0 and the
 * reservation list at position 1. onViewCreated installs the page adapter and then links the tabs
 * with TabLayoutMediator, which also supplies each tab title. selectPage lets callers switch
 * pages, and the binding is only valid between onCreateView and onDestroyView.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_list.ReservationListFragment
import com.elnorel.elnorel.ui.building_tab.amenities_reservations.amenities.AmenitiesListFragment
import com.google.android.material.tabs.TabLayoutMediator

import app.databinding.FragmentAmenitiesReservationsContainerBinding

class AmenitiesReservationsContainer : Fragment() {

    private var _binding: FragmentAmenitiesReservationsContainerBinding? = null
    private val binding get() = _binding!!

    /**
     * The page count is fixed at 2, and any position other than 0 creates the reservation list.
     */
    private inner class PagerAdapter2(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment
        {
            return if (position == 0)
                AmenitiesListFragment.newInstance()
            else
                ReservationListFragment.newInstance()


        }
    }


    private fun attachTabs()
    {
        // Titles follow the same split as the pages; a detached fragment, with a null context,
        // gives a null title.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            when(position)
            {
                0 -> tab.text = context?.getString(R.string.amenities_list_page_title)
                else -> tab.text = context?.getString(R.string.reservation_list_page_title)
            }
        }.attach()

    }

    /**
     * Index 0 shows amenities and 1 shows reservations; calling this while the view does not exist
     * throws through binding.
     */
    fun selectPage(i: Int) {
        binding.viewPager.currentItem = i
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The theme is applied to the context here, before onCreateView inflates the layout with
        // it.
        requireContext().setTheme(R.style.AppBaseMaterialTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = FragmentAmenitiesReservationsContainerBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must be set before attachTabs, because TabLayoutMediator.attach throws when
        // the pager has no adapter.
        binding.viewPager.adapter = PagerAdapter2(this)

        attachTabs()
    }

    companion object {
        @JvmStatic
        fun newInstance() = AmenitiesReservationsContainer()
    }
}
