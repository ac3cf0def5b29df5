/*
 * Backs the user-activity tab pager. At construction it builds each tab's title and fragment once
 * and keys them by position. The pager overrides then read that map for the page count, the items
 * and the titles. Asking for an item also reports the matching analytics screen, and
 * callHistoryFragment finds the calls tab at an index that moves with the optional tab.
 */
package app.cache2

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import app.analytics.AnalyticsTracker
import app.di2.ServiceLocator
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.access.DoorLogsFragment
import com.elnorel.elnorel.feature.door_activity.visitor_logs.DorneLorFragment
import com.elnorel.elnorel.feature.legacy.recent.calls.ui.CallHistoryFragment
import com.elnorel.elnorel.feature.legacy.recent.messages.MessagesFragment
import com.elnorel.elnorel.model.domain.analytics.ScreenId

/**
 * Adapter for the three tabs of user activity:
 * - Door Activity ([DoorLogsFragment])
 * - Calls ([CallHistoryFragment])
 * - Messages ([MessagesFragment])
 *
 * Additionally, when visitor logs are enabled, there is [DorneLorFragment] as the second tab.
 */
class UserActivityPagerAdapter(activity: FragmentActivity, private val dorneLorEnabled: Boolean) :
    FragmentPagerAdapter(activity.supportFragmentManager) {
    /**
     * Only the activity's class is kept; it is passed to every trackScreen call so the tracked
     * screen is tied to the hosting activity.
     */
    private val activityClass: Class<out Activity> = activity.javaClass
    private val analytics = ServiceLocator.resolveByClass(AnalyticsTracker::class.java)
    /**
     * Built eagerly while the adapter is constructed, so every fragment instance exists before the
     * pager asks for any page.
     */
    val pages: Map<Int, Pair<String, Fragment>> = buildPages(activity, dorneLorEnabled)

    private fun buildPages(activity: FragmentActivity, dorneLorEnabled: Boolean): Map<Int, Pair<String, Fragment>> {
        return mutableListOf<Pair<String, Fragment>>(
            Pair(
                activity.getString(R.string.user_activity_pager_adapter_door_activity),
                DoorLogsFragment.create2(),
            ),
            Pair(
                activity.getString(R.string.user_activity_pager_adapter_calls_activity),
                CallHistoryFragment.newInstance(),
            ),
            Pair(
                activity.getString(R.string.user_activity_pager_adapter_tab_messages),
                MessagesFragment.newInstance(),
            ),
        ).also { list ->
            if (dorneLorEnabled) {
                // Inserting at index 1 pushes the later tabs right: calls moves from 1 to 2,
                // messages from 2 to 3, and the count becomes 4.
                list.add(
                    1,
                    Pair(
                        activity.getString(R.string.visitor_logs_tab_title),
                        DorneLorFragment.create(),
                    ),
                )
            }
        }
            .let { list ->
                val indexedPages = LinkedHashMap<Int, Pair<String, Fragment>>()
                // Keys are the list indices 0 to n-1, so each map key equals the pager position
                // that getItem and getPageTitle receive.
                list.forEachIndexed { index, page -> indexedPages[index] = page }
                indexedPages
            }
    }

    /**
     * This index has to follow the insertion above. The getter gives null when that slot holds no
     * CallHistoryFragment.
     */
    val callHistoryFragment: CallHistoryFragment?
        get() = pages[if (!dorneLorEnabled) 1 else 2]?.second as? CallHistoryFragment

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        // Tracking fires each time the pager requests the item, not on each tab switch. An unknown
        // position gets a new blank Fragment and nothing is tracked.
        return pages[position]?.second?.also {
            when (it) {
                is DoorLogsFragment -> analytics.trackScreen(ScreenId.ACTIVITY_ACCESS_TAB, activityClass)
                is DorneLorFragment -> analytics.trackScreen(ScreenId.ACTIVITY_VISITORS_TAB, activityClass)
                is MessagesFragment -> analytics.trackScreen(ScreenId.ACTIVITY_MESSAGES_TAB, activityClass)
                is CallHistoryFragment -> analytics.trackScreen(ScreenId.ACTIVITY_CALLS_TAB, activityClass)
            }
        } ?: Fragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return pages[position]?.first ?: ""
    }
}
