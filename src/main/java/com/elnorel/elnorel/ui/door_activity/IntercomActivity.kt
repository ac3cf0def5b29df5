/*
 * Shows a paged history screen with door, call and message pages, driven by the intent extras that
 * start writes. onCreate reads the starting page and the showDorneLor flag, adjusts the page
 * index, then hands the flag to setupViews, which builds IntercomPagerAdapter and selects the
 * page. The options menu follows the current pager page: updateMenuVisibility runs when the menu
 * is created and on every scroll callback. Clear-all and filter open dialogs whose callbacks are
 * the companion's private helpers. The filter dialog posts CallFilterEvent and onStop posts
 * ClearCallHistoryEvent, both on the default EventBus.
 */
package com.elnorel.elnorel.ui.door_activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.recent.DoorFragment
import com.elnorel.elnorel.legacy.recent.calls.data.CallHistoryFilter
import com.elnorel.elnorel.legacy.recent.calls.ui.CallHistoryFragment
import com.elnorel.elnorel.legacy.recent.calls.utils.ClearCallHistoryEvent
import com.elnorel.elnorel.legacy.recent.calls.utils.CallFilterEvent
import com.elnorel.elnorel.legacy.recent.messages.MessagesFragment
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.SharedPrefUtils

import databinding.ActivityIntercomBinding

import org.greenrobot.eventbus.EventBus

import pager.IntercomPagerAdapter

/**
 * Hosts the pager of door, call and message pages, plus an optional extra page when
 * showDorneLor is true. While this screen exists, "listen_user_activity_key" is false;
 * onDestroy sets it back to true.
 */
class IntercomActivity : AppCompatActivity(), ViewPager.OnPageChangeListener {

    /**
     * Assigned in onCreate before setupViews; every method that reads binding.viewPager depends on
     * onCreate having run first.
     */
    private lateinit var binding: ActivityIntercomBinding
    /**
     * Created once in setupViews and reused; the menu and dialog code reach the door and call
     * history fragments through it.
     */
    private var pagerAdapter: IntercomPagerAdapter? = null
    /**
     * Kept from onCreateOptionsMenu so that updateMenuVisibility can change items later; while it
     * is null, updateMenuVisibility returns without effect.
     */
    private var menu: Menu? = null
    /**
     * Pager index to show first, read from the DEFAULT_PAGE_POSITION extra (0 when absent) and
     * possibly shifted in onCreate.
     */
    private var defaultPagePosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultPagePosition = intent.getIntExtra(DEFAULT_PAGE_POSITION, 0)
        val showDorneLor = intent.getBooleanExtra(SHOW_VISITOR_LOGS_PARAM, false)
        Log.d("IntercomActivity", "Show visitor logs: $showDorneLor")

        // Shift the position by one.
        if (showDorneLor) {
            // Index 0 is left unchanged, so with the extra page on, a requested 1 becomes 2 while
            // 0 stays 0.
            if (defaultPagePosition != 0) {
                defaultPagePosition += 1
            }
        }

        binding = ActivityIntercomBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Written before the pager is built and set back to true in onDestroy, so false holds for
        // the activity's whole lifetime.
        SharedPrefUtils.setBoolean("listen_user_activity_key", false)
        setupViews(showDorneLor)
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        this.menu = menu
        // Uses index 0 rather than the pager's current item; later onPageScrolled calls update the
        // filter item from the page actually shown.
        updateMenuVisibility(0)
        val userActivityItem = menu.findItem(R.id.action_user_activity)
        // The safe call skips this step if menu_main has no such item.
        userActivityItem?.isVisible = false
        return true
    }

    /**
     * Called when clear-all is confirmed: finds the fragment at the current pager index, then
     * refreshes it through the adapter's own door or call history reference; for any other page
     * type nothing happens.
     */
    private fun reloadCurrentFragment() {
        val fragment: Fragment? = pagerAdapter?.fragments?.get(binding.viewPager.currentItem)?.second
        when(fragment) {
            is DoorFragment ->  pagerAdapter?.doorFragment?.refreshIfNotEmpty()
            is CallHistoryFragment -> pagerAdapter?.callHistoryFragment?.reloadList()
        }
    }

    private fun updateMenuVisibility(position: Int) {
        val currentMenu= menu ?: return
        val clearAll = currentMenu.findItem(R.id.action_clear_all)
        clearAll.isVisible = true
        // Clear-all is always shown. The filter item shows only while the call history page is current.
        currentMenu.findItem(R.id.action_filter_by).isVisible =
            pagerAdapter?.fragments?.get(position)?.second is CallHistoryFragment
    }

    /**
     * A fragment type that is not matched, or a null lookup, falls back to the messages text.
     */
    @StringRes
    private fun getClearAllDescriptionRes(): Int {
        val fragment: Fragment? = pagerAdapter?.fragments?.get(binding.viewPager.currentItem)?.second
        return when (fragment) {
            is DoorFragment -> R.string.user_activity_fragment_clear_all_doors_desc
            is CallHistoryFragment -> R.string.user_activity_fragment_clear_all_calls_desc
            is MessagesFragment -> R.string.user_activity_fragment_clear_all_messages_desc
            else -> R.string.user_activity_fragment_clear_all_messages_desc
        }
    }

    private fun setupViews(showDorneLor: Boolean) {
        Log.i("IntercomActivity", "onViewCreated")
        // The adapter is built once per activity instance, so the showDorneLor flag is fixed at
        // creation.
        if (pagerAdapter == null) {
            pagerAdapter = IntercomPagerAdapter(this, showDorneLor)
        }
        binding.viewPager.adapter = pagerAdapter
        // The listener is this activity, so every scroll updates the menu and every page change
        // ends the door fragment's action mode.
        binding.viewPager.addOnPageChangeListener(this)
        // Set after the adapter is attached so that the index maps onto the adapter's pages.
        binding.viewPager.currentItem = defaultPagePosition


        binding.backButton.setOnClickListener {
            finishOnClick(this, it)
        }
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        Log.d("IntercomActivity", "onPageScrolled")
        // Reads currentItem instead of position, because during a drag position is the leftmost
        // visible page.
        updateMenuVisibility(binding.viewPager.currentItem)
    }

    override fun onPageSelected(position: Int) {
        pagerAdapter?.doorFragment?.finishActionMode()
    }

    override fun onPageScrollStateChanged(state: Int) {
        // no-op
    }

    override fun onDestroy() {
        SharedPrefUtils.setBoolean("listen_user_activity_key", true)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clear_all -> {
                // Clear-all only asks for confirmation; the positive button reloads the current
                // page and cancel does nothing.
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle(R.string.tab_activity_action_calls_title_clear_all)
                    .setMessage(getClearAllDescriptionRes())
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.tab_activity_action_calls_pos_button_clear_all) { dialogInterface, _ ->
                        onClearAllConfirmed(this, dialogInterface, 0)
                    }
                alertDialogBuilder.show()
            }
            R.id.action_filter_by -> {
                val alertDialogBuilder = AlertDialog.Builder(this)
                val items = arrayOf(getString(R.string.tab_activity_all_calls), getString(R.string.tab_activity_missed_calls))
                val callHistoryFragment: CallHistoryFragment? = pagerAdapter!!.callHistoryFragment
                // MISSED maps to row 1, and any other filter or a null fragment maps to row 0;
                // onFilterSelected applies the reverse mapping.
                val selectedPosition = if (callHistoryFragment?.filter == CallHistoryFilter.MISSED) 1 else 0
                alertDialogBuilder.setSingleChoiceItems(items, selectedPosition) { dialog: DialogInterface, which: Int ->
                    onFilterSelected(dialog, which) }
                alertDialogBuilder.setTitle(R.string.tab_activity_filter_by)
                alertDialogBuilder.show()
            }
        }
        // Both handled items still fall through to super, and its result is returned for them too.
        return super.onOptionsItemSelected(item)
    }

    //Finishes activity when back button is clicked
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Also called from onStop each time the screen stops, not only when it finishes.
     */
    fun stopFragmentUpdates() {
        EventBus.getDefault().post(ClearCallHistoryEvent())
        pagerAdapter?.doorFragment?.finishActionMode()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.track("show_activity", "IntercomActivity")
    }

    override fun onStop() {
        super.onStop()
        stopFragmentUpdates()

    }

    companion object {
        private const val DEFAULT_PAGE_POSITION = "DEFAULT_PAGE_POSITION"
        private const val SHOW_VISITOR_LOGS_PARAM = "SHOW_VISITOR_LOGS_PARAM"

        /**
         * Does nothing for a null context; onCreate shifts defaultPagePosition when showDorneLor
         * is true.
         */
        fun start(context: Context?, defaultPagePosition: Int, showDorneLor: Boolean) {
            if (context != null) {
                val intent = Intent(context, IntercomActivity::class.java)
                intent.putExtra(DEFAULT_PAGE_POSITION, defaultPagePosition)
                intent.putExtra(SHOW_VISITOR_LOGS_PARAM, showDorneLor)
                context.startActivity(intent)
            }
        }

        /**
         * The clicked view is not used.
         */
        private fun finishOnClick(activity: IntercomActivity, it: View) {
            activity.finish()

        }

        private fun onFilterSelected(dialogInterface: DialogInterface, which: Int) {
            // Row 1 gives MISSED, and row 0 or any other index gives RECEIVED; for example,
            // choosing the all calls row posts CallFilterEvent(RECEIVED).
            val filter = if (which == 1) CallHistoryFilter.MISSED else CallHistoryFilter.RECEIVED
            EventBus.getDefault().post(CallFilterEvent(filter))
            dialogInterface.dismiss()
        }

        /**
         * Only the activity is used; the dialog and index arguments are ignored.
         */
        private fun onClearAllConfirmed(activity: IntercomActivity, dialogInterface: DialogInterface, i: Int) {
            activity.reloadCurrentFragment()
        }
    }
}
