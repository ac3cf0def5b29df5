/*
 * Supplies the pager's pages: position 0 gets a guest list and every other position gets an
 * activity list. The item count is whatever the caller passes.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class GuestsPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val pageCount: Int
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int = pageCount

    override fun createFragment(position: Int): Fragment {
        // With a count above two, every page past the first repeats the activity list.
        return if (position == 0) {
            GuestAndActivityListFragment.create(GuestActivityListSelector.GUEST_LIST)
        } else {
            GuestAndActivityListFragment.create(GuestActivityListSelector.ACTIVITY_LIST)
        }
    }
}
