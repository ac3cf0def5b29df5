/*
 * Shows a toolbar and a two-page pager of guests and activity for a reservation, and reports a
 * screen to the analytics tracker whenever a page is selected. onCreateView inflates the binding,
 * onViewCreated wires the toolbar, the pager adapter, the page callback and the tab mediator in
 * that order, and onDestroyView drops the binding. The tab titles, the screens list and the
 * adapter's page count must stay the same size and in the same order.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity

import app.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.viewpager2.widget.ViewPager2
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.databinding.GuestsAndActivityTabFragmentBinding
import org.koin.android.ext.android.inject

@StabilityInferred(parameters = 0)
class GuestsAndActivityTabFragment : BaseFragment(null) {

    private var binding: GuestsAndActivityTabFragmentBinding? = null

    /**
     * Injected through Koin on first access; getTracker returns it for the page callback.
     */
    private val viewModel: AnalyticsTracker by inject()
    private fun getTracker() = viewModel

    /**
     * This throws if called before onCreateView or after onDestroyView has nulled the binding.
     */
    private fun getBinding() = binding!!

    /**
     * Lazy because requireContext needs the fragment to be attached; the first read happens in
     * onViewCreated, when it is.
     */
    private val tabTitles by lazy { createTabTitles() }

    /**
     * Order must match the tab titles and the pager pages: index 0 is guests and index 1 is
     * activity. onPageSelected indexes into this list by position.
     */
    private val screens = listOf(ScreenId.AMENITY_RESERVATION_DETAILS_GUESTS, ScreenId.AMENITY_RESERVATION_DETAILS_ACTIVITY)

    @JvmName("tabTitleList")
    private fun getTabTitles(): List<String> = tabTitles

    private fun createTabTitles(): List<String> = listOf(
        requireContext().getString(R.string.guests),
        requireContext().getString(R.string.tab_activity_activity)
    )

    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        // The mediator passes positions from 0 up to the adapter's page count, which equals the
        // title count, so the index stays in range.
        tab.text = getTabTitles()[position]
    }

    private fun setupToolbar() {
        // The cast throws if this fragment is hosted by any other activity.
        val activity = requireActivity() as ReservationDetailRootActivity
        activity.setSupportActionBar(getBinding().guestsAndActivityToolbar)

        activity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        getBinding().guestsAndActivityToolbar.setNavigationOnClickListener {
            // The toolbar's up arrow behaves exactly like the system back button.
            navigateBack(it)
        }
    }

    private fun navigateBack(view: View) {
        requireActivity().onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items added by the activity or other fragments, so this toolbar shows no menu.
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // container!! throws if the fragment is added without a container view; the view lifecycle
        // owner makes bound observers stop when the view is destroyed.
        binding = GuestsAndActivityTabFragmentBinding.inflate(inflater, container!!, false).apply {
            this.lifecycleOwner = viewLifecycleOwner
        }
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views; any getBinding call after this point throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        val viewPager = getBinding().guestsAndActivityPager
        // The page count comes from the number of tab titles, so adding a title adds a page.
        // The pages belong to this fragment's view, so they go with it.
        viewPager.adapter = GuestsPagerAdapter(
            childFragmentManager,
            viewLifecycleOwner.lifecycle,
            getTabTitles().size
        )

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // A third title without a third screen id would make this throw for the new page.
                getTracker().trackScreen(screens[position], this@GuestsAndActivityTabFragment.javaClass)
            }
        })

        // attach needs the pager adapter set above, so this must stay after the adapter
        // assignment.
        TabLayoutMediator(getBinding().guestsAndActivityTabLayout, getBinding().guestsAndActivityPager) { tab, position ->
            bindTabTitle(tab, position)
        }.attach()
    }

    companion object {
        fun create() = GuestsAndActivityTabFragment()
    }
}
