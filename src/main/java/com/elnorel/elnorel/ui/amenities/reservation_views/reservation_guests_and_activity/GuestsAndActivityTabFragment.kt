/*
 * Shows a reservation's guests and activity as two swipeable pages under a tab strip, hosted by
 * ReservationDetailRootActivity. onCreateView inflates the binding, then onViewCreated makes the
 * toolbar the activity's action bar, gives the pager an adapter sized from the tab labels, links
 * tabs to pages through TabLayoutMediator and reports each selected page to AnalyticsTracker2. The
 * tab labels and the analytics names are parallel lists indexed by page position, so both must
 * stay as long as the pager's page count.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_guests_and_activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.GuestsAndActivityTabBinding

class GuestsAndActivityTabFragment : Fragment() {

    private var binding: GuestsAndActivityTabBinding? = null
    /**
     * Lazy because requireContext throws before the fragment is attached; the first read happens
     * in onViewCreated. Position 0 is guests and position 1 is activity.
     */
    private val tabs: List<String> by lazy {
        listOf(
            requireContext().getString(R.string.guests),
            requireContext().getString(R.string.tab_activity_activity)
        )
    }

    /**
     * Non-null view of binding. Throws if read before onCreateView or after onDestroyView clears it.
     */
    private val _binding: GuestsAndActivityTabBinding
        get() = binding!!

    /**
     * Analytics screen names, matched by index to tabs; a pager position past the end of this list
     * would throw in onPageSelected.
     */
    private val tabTitles = listOf(
        "Amenity Reservation Details - Guests",
        "Amenity Reservation Details - Activity"
    )

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = tabs[position]
    }

    private fun setupToolbar() {
        // This cast throws ClassCastException if any other activity hosts the fragment.
        val activity = requireActivity() as ReservationDetailRootActivity
        activity.setSupportActionBar(_binding.toolbar)
        activity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        _binding.toolbar.setNavigationOnClickListener {
            handleNavigationClick(it)
        }
    }

    private fun handleNavigationClick(view: View) {
        requireActivity().onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes every item already in the shared menu, so no options show on this screen;
        // setHasOptionsMenu(true) in onCreate is what makes this callback run.
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GuestsAndActivityTabBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        return _binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        val viewPager = _binding.pager
        viewPager.apply {
            adapter = GuestsAndActivityPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, tabs.size)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    AnalyticsTracker2.track(this@GuestsAndActivityTabFragment, tabTitles[position])
                }
            })
        }
        val tabLayout = _binding.tabLayout
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()
        // Records page 0 once when the view is created, in addition to whatever onPageSelected
        // reports.
        AnalyticsTracker2.track(this, tabTitles[0])
    }

    companion object Factory {

        fun create(): GuestsAndActivityTabFragment {
            return GuestsAndActivityTabFragment()
        }
    }
}
