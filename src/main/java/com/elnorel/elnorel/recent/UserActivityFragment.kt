/*
 * Hosts a two-page ViewPager of recent activity and sends outside commands (refresh, reset, show a
 * tab, pick a clear-all description) to the page the pager is currently showing. onViewCreated
 * creates the RecentPagerAdapter once, then attaches it and this fragment, as page-change
 * listener, to the pager; onStart hands the same pager to a TabActivity host for its tabs. Pages
 * are reached through the adapter's callHistoryPage and doorHistoryPage, and every call on them is
 * null-safe, so commands that arrive before the adapter exists do nothing. Each public method
 * finds the pager through requireView, so it may only be called while the view exists.
 */
package com.elnorel.elnorel.recent

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.TabActivity
import com.elnorel.elnorel.ViewIds

class UserActivityFragment : Fragment(), ViewPager.OnPageChangeListener {

    private var pagerAdapter: RecentPagerAdapter? = null

    /**
     * Selecting any page resets both pages, not only the one being left, so neither page keeps its
     * state across a tab switch.
     */
    override fun onPageSelected(position: Int) {
        pagerAdapter?.callHistoryPage?.reset()
        pagerAdapter?.doorHistoryPage?.reset()
    }

    fun refreshCurrentTab() {
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewpager)
        // Only positions 0 and 1 are handled; any other position does nothing.
        when (viewPager.currentItem) {
            0 -> {
                pagerAdapter?.callHistoryPage?.refresh()
            }
            1 -> {
                pagerAdapter?.doorHistoryPage?.refresh()
            }
        }
    }

    fun resetCurrentTab() {
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewpager)
        when (viewPager.currentItem) {
            0 -> {
                pagerAdapter?.callHistoryPage?.reset()
            }
            1 -> {
                pagerAdapter?.doorHistoryPage?.reset()
            }
        }
    }

    fun getClearAllDescription(): Int {
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewpager)
        // Any position other than 0 picks the first string, and position 0 picks the second.
        return if (viewPager.currentItem != 0)
            R.string.user_activity_fragment_clear_all_messages_desc
        else
            R.string.user_activity_fragment_clear_all_doors_desc
    }

    fun showDoorsTab() {
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewpager)
        // When the position actually changes, the pager calls onPageSelected, which resets both
        // pages before activate runs below.
        viewPager.currentItem = 0
        pagerAdapter?.callHistoryPage?.activate()

    }

    fun showCallsTab() {
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewpager)
        viewPager.currentItem = 1
        pagerAdapter?.doorHistoryPage?.activate()
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with no parent, as the InflateParams suppression allows, so no
        // container layout params are applied to its root.
        return inflater.inflate(R.layout.fragment_user_activity, null)
    }

    override fun onStart() {
        val activity = activity
        // Only a TabActivity host receives the pager for its tab layout; other hosts get nothing.
        if (activity is TabActivity) {
            activity.setupTabLayout(requireView().findViewById(ViewIds.viewpager))
        }
        super.onStart()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter field outlives the view, so a recreated view reuses the first adapter;
        // activity!! throws if the fragment is not attached at this point.
        if (pagerAdapter == null) {
            pagerAdapter = RecentPagerAdapter(activity!!)
        }

        requireView().findViewById<ViewPager>(ViewIds.viewpager).adapter = pagerAdapter
        // Each new view brings a new ViewPager, so the adapter and listener are attached again on
        // every onViewCreated.
        requireView().findViewById<ViewPager>(ViewIds.viewpager).addOnPageChangeListener(this)

        Logger.debug(TAG, "onViewCreated")
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "UserActivityFragment"
    }
}
