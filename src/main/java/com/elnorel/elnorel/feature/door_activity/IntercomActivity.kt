/*
 * Hosts a swipeable pager of activity tabs (call history, messages, door logs and, when requested,
 * the DorneLor tab) with a toolbar menu whose items depend on the current page. The launch extras
 * pick the first page and whether the DorneLor tab exists, and the page index is shifted to match
 * the shorter page list. Menu actions open dialogs: the filter choice goes to the call list
 * through the EventBus as a CallHistoryFilterHolder, while "clear all" acts on the current page
 * through the adapter. While the screen is open, the "listen_user_activity_key" flag is stored as
 * false, and it is set back to true in onDestroy.
 */
package com.elnorel.elnorel.feature.door_activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.calls.CallHistoryFilterHolder
import app.calls.SelectionClearEvent
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.access.DoorLogsFragment
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryFilter
import com.elnorel.elnorel.feature.legacy.recent.calls.ui.CallHistoryFragment
import com.elnorel.elnorel.feature.legacy.recent.messages.MessagesFragment
import com.fullstory.FS
import app.databinding.IntercomActivityBinding
import org.greenrobot.eventbus.EventBus
import app.cache2.UserActivityPagerAdapter
import app.support.PreferenceStore

class IntercomActivity : BaseActivity(null), ViewPager.OnPageChangeListener {

    private lateinit var binding: IntercomActivityBinding
    private var pagerAdapter: UserActivityPagerAdapter? = null

    private var optionsMenu: Menu? = null
    /**
     * Page index taken from the launch extra, already adjusted for whether the DorneLor tab is
     * present, and applied once the adapter is attached.
     */
    private var defaultPage: Int = 0

    companion object Launcher {
        /**
         * A null context does nothing. The position counts the DorneLor tab even when showDorneLor
         * is false, because onCreate takes one off in that case.
         */
        fun start(context: Context?, position: Int, showDorneLor: Boolean) {
            context?.let {
                val intent = Intent(it, IntercomActivity::class.java)
                intent.putExtra("DEFAULT_PAGE_POSITION", position)
                intent.putExtra("SHOW_VISITOR_LOGS_PARAM", showDorneLor)
                it.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        defaultPage = intent.getIntExtra("DEFAULT_PAGE_POSITION", 0)
        val showDorneLor = intent.getBooleanExtra("SHOW_VISITOR_LOGS_PARAM", false)
        FS.log_d("IntercomActivity", "Show visitor logs: $showDorneLor")
        // For example, position 2 with showDorneLor false opens page 1, while position 0 stays 0
        // so the index never goes negative.
        if (!showDorneLor && defaultPage > 0) {
            // Visitor logs tab is not shown, so we decrease page position by 1
            defaultPage--
        }
        binding = IntercomActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Stored as false for the life of the screen and restored to true in onDestroy.
        PreferenceStore.putFlag("listen_user_activity_key", false)
        setupViewPager(showDorneLor)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        optionsMenu = menu
        // Sets the first visibility from page 0. Later page scrolling recomputes it for the item
        // actually shown.
        updateMenuVisibility(0)
        val item = menu.findItem(R.id.action_user_activity)
        item?.isVisible = false
        return true
    }

    override fun onDestroy() {
        PreferenceStore.putFlag("listen_user_activity_key", true)
        super.onDestroy()
    }

    /**
     * The filter item shows only when the page at this index is a CallHistoryFragment. A null
     * adapter or pages list gives null, which fails the type check, so the item is hidden.
     */
    private fun updateMenuVisibility(position: Int) {
        optionsMenu?.let {
            val clearAll = it.findItem(R.id.action_clear_all)
            val filterBy = it.findItem(R.id.action_filter_by)
            // Clear all shows on every page, but filter only shows on the calls page.
            clearAll.isVisible = true

            filterBy.isVisible = pagerAdapter?.pages?.get(position)?.second is CallHistoryFragment
        }
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        FS.log_d("IntercomActivity", "onPageScrolled")
        // Uses the pager's current item rather than the scrolled position, so the menu follows the
        // page that is settled or being settled on.
        updateMenuVisibility(binding.viewPager.currentItem)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    fun publishStopEvent() {
        // Posted on the default bus on every onStop, so subscribers drop any selection when the
        // screen leaves view.
        EventBus.getDefault().post(SelectionClearEvent())
    }

    override fun onStop() {
        super.onStop()
        publishStopEvent()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_filter_by) {
            val builder = AlertDialog.Builder(this)
            val options = arrayOf(
                getString(R.string.tab_activity_all_calls),
                getString(R.string.tab_activity_missed_calls)
            )

            val callHistoryFragment =
                pagerAdapter!!.callHistoryFragment

            // A null fragment or any filter other than MISSED preselects "all calls" at index 0.
            val currentFilter = callHistoryFragment?.getFilter()

            builder.setSingleChoiceItems(
                options,
                if (currentFilter == CallHistoryFilter.MISSED) 1 else 0
            ) { dialogInterface, which ->
                val filter = if (which == 1) CallHistoryFilter.MISSED else CallHistoryFilter.RECEIVED
                EventBus.getDefault().post(CallHistoryFilterHolder(filter))
                dialogInterface.dismiss()
            }
            builder.setTitle(R.string.tab_activity_filter_by)
            builder.show()
        } else if (item.itemId == R.id.action_clear_all) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.tab_activity_action_calls_title_clear_all)
                    .setMessage(getClearAllMessage())
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.tab_activity_action_calls_pos_button_clear_all) { dialog, which ->
                        refreshCallHistory()
                    }
            builder.show()
        }

        // Both dialog branches still fall through to the default handling, which also covers the
        // navigate-up item.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun refreshCallHistory() {
        // Only the current page's type is checked here, but clearing is done on the adapter's own
        // callHistoryFragment reference. Pages that are neither type, such as messages, clear
        // nothing.
        val callsFragment = pagerAdapter?.pages?.get(binding.viewPager.currentItem)?.second

        if (callsFragment is DoorLogsFragment) {
            // Nothing is cleared for door logs
        } else if (callsFragment is CallHistoryFragment) {
            pagerAdapter?.callHistoryFragment?.clearCalls()
        }
    }

    /**
     * Returns a string resource id for the dialog message. Any page type not listed falls back to
     * the messages text.
     */
    private fun getClearAllMessage(): Int {
        val callsFragment = pagerAdapter?.pages?.get(binding.viewPager.currentItem)?.second
        return when (callsFragment) {
            is DoorLogsFragment -> {
                R.string.user_activity_fragment_clear_all_doors_desc
            }
            is CallHistoryFragment -> {
                R.string.user_activity_fragment_clear_all_calls_desc
            }
            is MessagesFragment -> {
                R.string.user_activity_fragment_clear_all_messages_desc
            }
            else -> R.string.user_activity_fragment_clear_all_messages_desc
        }
    }

    private fun setupViewPager(showDorneLor: Boolean) {
        FS.log_i("IntercomActivity", "onViewCreated")
        // Make sure the adapter is only created once.
        if (pagerAdapter == null) {
            pagerAdapter = UserActivityPagerAdapter(this, showDorneLor)
        }
        // The adapter is attached before currentItem is set, so the saved page index refers to
        // existing pages.
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(this)
        binding.viewPager.currentItem = defaultPage
        // The image view acts as a close button and ends the activity.
        binding.imageView.setOnClickListener {
            finish()
        }
    }
}
