/*
 * Shows the visitor key chains of the selected unit in a swipe-to-refresh list, one instance per
 * tab: the "is_expired" argument picks whether the expired or the active chains appear. On resume
 * it first shows the cached chains for the tab and then fetches the full list for the tenant; the
 * response is filtered for the tab, while the cache stores the unfiltered list. The isLoading flag
 * allows only one fetch at a time, and resetRefreshState is the single place that clears it.
 * Deletes remove rows from the adapter at once, then call the API on a background task, which
 * re-adds chains that failed with a network error. Selection drives a support action mode that is
 * started and finished from updateSelection.
 */
package com.elnorel.elnorel.legacy.keys

import events.RefreshEvent
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.legacy.keys.deliverypass.ui.DeliveryPassActivity
import com.elnorel.elnorel.legacy.keys.deliverypass.ui.ExpiredDeliveryPassActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import app.cache2.CacheManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.ArrayList
import java.util.TimeZone
import moe.banana.jsonapi2.ArrayDocument
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VkFragment : Fragment() {
    private var adapter: KeyChainAdapter? = null
    private lateinit var fragmentView: View
    private var actionMode: ActionMode? = null
    private var isLoading = false

    /**
     * Updates the views by hand: the class calls onChanged directly after each list change. It
     * hides the loading overlay, then shows the empty view or the list depending on the adapter's
     * item count. With no adapter, only the overlay is hidden.
     */
    private val chainsListObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            view?.findViewById<FrameLayout>(R.id.empty_view_progress)?.visibility = View.GONE
            adapter?.let {
                Logger2.debug("VKFragment", "onchanged ${it.itemCount}")
                if (it.itemCount == 0) {
                    view?.findViewById<LinearLayout>(R.id.empty_view)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.rv_list)?.visibility = View.GONE
                } else {
                    view?.findViewById<LinearLayout>(R.id.empty_view)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(R.id.rv_list)?.visibility = View.VISIBLE
                }
            }
        }
    }

    init {
        // Registration happens at construction, before any view exists, and is undone in
        // onDestroy. Between those two points a RefreshEvent can arrive while view is null, which
        // is why onEvent uses safe calls.
        EventBus.getDefault().register(this)
    }

    fun toggleSelection(position: Int) {
        updateSelection(position)
    }

    /**
     * Starts the action mode on the first selected row and finishes it when the count drops to
     * zero. actionMode is private and only clearActionMode sets it back to null, so finish() alone
     * keeps the field set until that call. Example: selecting rows 2 and 5 gives the title "2 "
     * plus the selected label; deselecting both finishes the mode.
     */
    private fun updateSelection(position: Int) {
        adapter!!.toggleSelection(position)
        val count = adapter!!.selectedItemsCount

        if (count > 0 && actionMode == null) {
            actionMode = (activity as AppCompatActivity).startSupportActionMode(
                SelectionModeCallback(requireActivity(), adapter)
            )
        } else if (count == 0) {
            actionMode?.finish()
        }

        actionMode?.title = adapter?.selectedItemsCount.toString() + " " + getString(R.string.vk_fragment_selected)
    }

    private fun resetRefreshState() {
        // The flag is cleared even when the view is gone, because network callbacks can arrive
        // after the view is destroyed. A stale flag would block every later fetchKeys call.
        isLoading = false
        view?.findViewById<SwipeRefreshLayout>(R.id.vk_swipe_refresh_layout)?.let {
            showRecyclerView()
            it.isRefreshing = false
            it.isEnabled = true
        }
    }

    private fun onRefreshRequested() {
        val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.vk_swipe_refresh_layout)
        // The only case ignored is an enabled layout while a fetch is running. If the layout is
        // disabled or missing, the spinner is set and fetchKeys is called, and fetchKeys itself
        // still drops the call while isLoading is true.
        if (refreshLayout == null || !refreshLayout.isEnabled || !isLoading) {
            refreshLayout?.isRefreshing = true
            fetchKeys()
        } else {
            Logger2.info("VKFragment/onRefresh: ", "Cancel 'load more' before update onRefresh")
        }
    }

    private fun showRecyclerView() {
        Logger2.info("VKFragment", "showRecycleView ${adapter?.itemCount}")
        view?.findViewById<FrameLayout>(R.id.empty_view_progress)?.visibility = View.GONE
        // A null adapter counts as zero items, so the list stays hidden.
        if ((adapter?.itemCount ?: 0) > 0) {
            view?.findViewById<RecyclerView>(R.id.rv_list)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.rv_list)?.visibility = View.GONE
        }
    }

    /**
     * Adds each chain whose position the adapter reports as -1 and returns how many were added.
     * Chains already shown are skipped, so calling it twice with the same list adds nothing the
     * second time. The adapter is notified once, and only when at least one chain was added.
     */
    private fun addMissingChains(chainsList: List<KeyChain>?): Int {
        if (chainsList == null || chainsList.isEmpty()) {
            return 0
        }
        var count = 0
        chainsList.sortedWith(compareBy { it.id })
        for (keyChain in chainsList) {
            if (adapter?.let {
                    it.getKeyPosition(keyChain) == -1
                } == true) {
                adapter?.addItem(keyChain)
                count++
            }
        }
        if (count > 0) {
            adapter?.notifyDataSetChanged()
        }
        return count
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        deleteSelected()
        dialog.dismiss()
    }

    private fun onDeleteCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Removes every row locally first, so the list clears at once, and then sends the deletions in
     * the background. The items are copied out before removeAll, because the adapter can no longer
     * return them afterwards.
     */
    fun deleteAll() {
        if (adapter == null || adapter!!.itemCount == 0) {
            return
        }

        val removedChains = ArrayList<KeyChain>(adapter!!.itemCount)
        for (i in 0 until adapter!!.itemCount) {
            removedChains.add(adapter!!.getItem(i))
        }

        adapter!!.removeAll()
        adapter!!.notifyDataSetChanged()

        // The snackbar appears only when the host is a TabActivity. The deletion itself runs
        // whatever the host is.
        if (activity is TabActivity) {
            Snackbar.make(requireView().findViewById(R.id.rv_list),
                removedChains.size.toString() + " " + getString(R.string.vk_fragment_delete_all_rows_vk_s_removed),
                Snackbar.LENGTH_SHORT
            )
                .show()
        }
        DeleteKeyChainsTask().execute(removedChains)
        actionMode?.finish()
        // Called directly so the empty view replaces the now-empty list.
        chainsListObserver.onChanged()
    }

    private fun deleteSelected() {
        val adapter = adapter ?: return

        // First pass: collects the selected chains before anything is removed, so positions still
        // match. Keys at or past the item count are skipped.
        val selectedChains = ArrayList<KeyChain>(adapter.itemCount)
        val selectedItems = adapter.selectedItems
        var i = selectedItems.size() - 1

        while (i >= 0) {
            if (selectedItems.valueAt(i) && this.adapter != null) {
                val key = selectedItems.keyAt(i)
                if (key < this.adapter!!.itemCount) {
                    selectedChains.add(this.adapter!!.getItem(key))
                }
            }
            i--
        }

        // Second pass: removes rows starting from the last selection entry. When entries are
        // ordered by position, later rows go first, so the positions of earlier rows still point
        // at the right items.
        i = selectedItems.size() - 1
        while (i >= 0) {
            if (selectedItems.valueAt(i)) {
                val key = selectedItems.keyAt(i)
                this.adapter!!.removeItem(key)
            }
            i--
        }

        if (activity is TabActivity) {
            Snackbar.make(
                requireView().findViewById(R.id.rv_list),
                selectedChains.size.toString() + " " + getString(R.string.vk_fragment_delete_selected_rows_vk_s_removed),
                Snackbar.LENGTH_SHORT
            ).show()
        }

        DeleteKeyChainsTask().execute(selectedChains)
        actionMode?.finish()
        chainsListObserver.onChanged()
    }

    private fun getChainsForTab(): List<KeyChain> {
        val allChains = CacheManager.getVkList()
        // Keeps only the cached chains whose expired flag matches this tab.
        return allChains.filter { it.isExpired == isExpired2() }
    }

    fun fetchKeys() {
        // A second call while a fetch is running is dropped without resetting the spinner; the
        // running fetch clears it when it finishes.
        if (isLoading) {
            Logger2.info("VKFragment/update: ", "Ignore request, the request is already running")
            return
        }
        if (User.selectedUnit == null) {
            Logger2.info("VKFragment/update: ", "Ignore request, no related units")
            resetRefreshState()
            return
        }
        // The flag is set before the tenant check, so the null-tenant branch must go through
        // resetRefreshState to clear it again.
        isLoading = true
        val unitId = User.tenantId
        if (unitId == null) {
            Logger2.error("VKFragment", "Tenant id is null $unitId")
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("tenant id is null for unit ${User.selectedUnit?.id}."))
            resetRefreshState()
            return
        } else {
            RetrofitSingleton.getRetrofitPublicApi().create(
                IVirtualKeyApi::class.java
            ).getKeyChain(unitId)
                .enqueue(object : Callback<ArrayDocument<KeyChain>> {
                    override fun onResponse(
                        call: Call<ArrayDocument<KeyChain>>,
                        response: Response<ArrayDocument<KeyChain>>
                    ) {
                        // The body is read before the status check. keys holds only the chains
                        // matching this tab, and stays null when there is no body.
                        val fullResponse = response.body()
                        val keys = fullResponse?.let {
                            val list = ArrayList<KeyChain>()
                            for (key in it) {
                                if (key.isExpired == isExpired2()) {
                                    list.add(key)
                                }
                            }
                            list
                        }
                        Logger2.info(
                            "VKFragment/updateKeys: ",
                            "onResponse: status=", response.code(), " body: $keys"
                        )
                        if (!response.isSuccessful || fullResponse == null) {
                            Logger2.error(
                                "VKFragment/updateKeys: ",
                                "Bad response: ", Utils.getConvertedError(response)
                            )
                            resetRefreshState()
                            return
                        }
                        // The adapter gets the filtered list, but the cache gets the whole
                        // response, so the other tab's instance can read its chains from the same
                        // cache.
                        adapter?.setList(keys ?: ArrayList())
                        chainsListObserver.onChanged()
                        CacheManager.saveVkListAsync(fullResponse)
                        resetRefreshState()
                    }

                    override fun onFailure(call: Call<ArrayDocument<KeyChain>>, t: Throwable) {
                        // On failure the list keeps whatever it showed before, whether cached or
                        // earlier data.
                        Logger2.error("VKFragment/updateKeys: ", "onFailure: ", t.message)
                        resetRefreshState()
                    }
                })
        }
    }

    private fun isExpired2(): Boolean {
        // When arguments or the key are missing the result is false, so the fragment acts as the
        // active tab.
        return arguments?.getBoolean(EXTRA_VISITOR_ACCESS_IS_EXPIRED, false) == true
    }

    private fun setEmptyText() {
        // Only the expired tab changes the texts; the active tab keeps the ones set in the layout.
        if (isExpired2()) {
            view?.findViewById<TextView>(R.id.title_empty_list)?.text =
                getString(R.string.fragment_vk_no_expired_vk)
            view?.findViewById<TextView>(R.id.title_description_empty_list)?.text =
                getString(R.string.fragment_vk_no_expired_vk_desc)
        }
    }

    private fun reloadKeys() {
        try {
            // Swipe is disabled while cached data is shown. resetRefreshState turns it back on
            // when the fetch ends or is skipped early.
            view?.findViewById<SwipeRefreshLayout>(R.id.vk_swipe_refresh_layout)?.isEnabled = false
            val chains = getChainsForTab()
            adapter?.setList(chains)
            showRecyclerView()
            fetchKeys()
        } catch (e: NullPointerException) {
            Logger2.error("VKFragment", e.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A result of OK from the details screen triggers a fresh fetch; any other result
            // leaves the list as it is.
            REQUEST_CODE_KEYCHAIN_DETAILS_ACTIVITY -> if (resultCode == Activity.RESULT_OK) {
                fetchKeys()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_vk, container, false)
        // The loading overlay stays visible until showRecyclerView or the observer hides it.
        fragmentView.findViewById<FrameLayout>(R.id.empty_view_progress).visibility = View.VISIBLE
        val unit = User.selectedUnit
        if (unit != null) {
            // The difference in milliseconds between the device's time zone and the unit's time
            // zone at the current instant. Example: a device at UTC+2 and a unit at UTC-5 give
            // 25200000, which is logged; a zero difference is not logged.
            val listUnitOffset = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) -
                    unit.timeZone.getOffset(System.currentTimeMillis())).toLong()
            if (listUnitOffset != 0L) {
                Logger2.debug("VKFragment", listUnitOffset.toString())
            }
        }
        return fragmentView
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread. It wipes the cache and the shown list before fetching, so no stale
     * chains stay visible while the request runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        view?.findViewById<SwipeRefreshLayout>(R.id.vk_swipe_refresh_layout)?.isRefreshing = true
        CacheManager.clearVkCache()
        adapter?.setList(ArrayList())
        chainsListObserver.onChanged()
        fetchKeys()
    }

    override fun onResume() {
        super.onResume()
        // Each resume shows cached chains first, then tries a fetch. Right after onViewCreated
        // this fetch usually finds isLoading already true and is ignored.
        reloadKeys()
    }

    override fun onStart() {
        super.onStart()
        // Rebinds every row when the fragment becomes visible again.
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEmptyText()
        // Without a context there is no layout manager, adapter or refresh listener, and the first
        // fetch does not start.
        val context = view.context ?: activity ?: return
        val layoutManager = WrapContentLinearLayoutManager(context)
        val recyclerList = view.findViewById<RecyclerView>(R.id.rv_list)
        recyclerList.layoutManager = layoutManager
        // The fetch starts before the adapter is created. Its response arrives later through the
        // enqueued callback, by which time the adapter below has been assigned.
        fetchKeys()
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.vk_swipe_refresh_layout)
        refreshLayout.setOnRefreshListener {
            onRefreshRequested()
        }
        adapter = KeyChainAdapter(ArrayList(), this)
        recyclerList.adapter = adapter
    }

    fun clearSelectionMode() {
        actionMode?.finish()
    }

    fun trackScreenView() {
        val screenName =
            if (isExpired2()) "Access - Expired Visitors" else "Access - Active Visitors"
        AnalyticsTracker2.trackScreen(screenName , VkFragment::class.java.getSimpleName())
    }

    fun clearActionMode() {
        if (actionMode != null) {
            actionMode = null
        }
    }

    fun showDeleteDialog() {
        // No dialog is built without an activity, and none is shown while the activity is
        // finishing.
        val ctx = activity ?: return
        val builder = AlertDialog.Builder(ctx)

        builder.setTitle(R.string.vk_fragment_delete_selected_rows_title)
        builder.setMessage(R.string.vk_fragment_delete_selected_rows_message)

        builder.setPositiveButton(R.string.vk_fragment_delete_selected_rows_delete) { dialog, which ->
            onDeleteConfirmed(dialog, which)
        }

        builder.setNegativeButton(android.R.string.cancel) { dialog, which ->
            onDeleteCancelled(dialog, which)
        }

        if (activity?.isFinishing != true) {
            builder.show()
        }
    }

    /**
     * Outside selection mode, a tap opens the chain. Delivery passes go to the active or expired
     * pass screen, and other kinds go to the details screen with the chain id, which is null if no
     * item was found. Inside selection mode, a tap toggles the row instead.
     */
    fun onItemClick(position: Int) {
        if (actionMode == null) {
            val chain = adapter?.getItem(position)

            if (chain != null && chain.kind == "delivery_pass") {
                if (!chain.isExpired) {
                    val intent = Intent(context, DeliveryPassActivity::class.java).apply {
                        putExtra("extra_open_details", true)
                        putExtra("extra_delivery_pass", chain)
                        putExtra("extra_switch_to_visitor_access_tab", true)
                        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(context, ExpiredDeliveryPassActivity::class.java).apply {
                        putExtra("extra_delivery_pass", chain)
                        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                    startActivity(intent)
                }
            } else {
                Intent(context, KeyChainDetailsActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    // The details screen gets only the id, while the pass screens get the whole
                    // chain object.
                    putExtra("key_chain", chain?.id)
                }.also {
                    // Started for a result so that onActivityResult can refetch after a change.
                    startActivityForResult(it, REQUEST_CODE_KEYCHAIN_DETAILS_ACTIVITY)
                }
            }
        } else {
            updateSelection(position)
        }
    }

private inner class DeleteKeyChainsTask :
    AsyncTask<List<KeyChain>, Void, MutableList<KeyChain>>() {
    // Returns the key chains whose deletion failed because of a network error
    override fun doInBackground(vararg params: List<KeyChain>): MutableList<KeyChain>? {
        // Called with no list, it returns null, which onPostExecute treats as an error.
        if (params.isEmpty()) return null

        val keyChains = params[0]
        val api = RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
        val failedKeyChains = ArrayList<KeyChain>()

        keyChains.forEach {
            try {
                val response = api.deleteChain(it.id).execute()
                Logger2.info(
                    "VKFragment/deleteKeyChain/" + it.id,
                    "onResponse status code:",
                    response.code()
                )
                // A non-success HTTP status is logged, but the chain is neither removed from the
                // cache nor added to the failed list. Only IOException failures reach
                // onPostExecute.
                if (response.isSuccessful) {
                    CacheManager.removeKeyChain(it)
                } else {
                    Logger2.error(
                        "VKFragment/deleteKeyChain/${it.id}",
                        "Error:",
                        Utils.getConvertedError(response)
                    )
                }
            } catch (e: IOException) {
                Logger2.error("VKFragment/deleteKeyChain/${it.id}", "error:", e)
                failedKeyChains.add(it)
            }
        }
        return failedKeyChains
    }

    /**
     * Runs on the main thread. A result that is null or not empty shows the internet error toast,
     * and the failed chains that are no longer on screen are put back.
     */
    override fun onPostExecute(result: MutableList<KeyChain>?) {
        super.onPostExecute(result)
        if (result != null && result.isEmpty()) {
            Logger2.info("VKFragment/deleteKeyChain", "finished successfully")
        } else {
            activity?.let {
                Toast.makeText(
                    it,
                    it.getString(R.string.error) + ", " + it.getString(R.string.check_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }

            if (adapter != null) {
                // Drop failed chains that are still shown, then put the rest back
                val iterator = result?.listIterator()
                if (iterator != null) {
                    // Example: failed chains with ids 7 and 9, where 9 is still shown, leave only
                    // 7 in the list, which addMissingChains then re-adds.
                    while (iterator.hasNext()) {
                        val keyChain = iterator.next()
                        val lastPosition = adapter!!.itemCount - 1
                        for (i in 0..lastPosition) {
                            if (adapter?.getItem(i)?.id == keyChain.id) {
                                iterator.remove()
                                break
                            }
                        }
                    }
                }
                addMissingChains(result)
            }
        }
    }
}

    // Ignores inconsistency exceptions thrown by RecyclerView during layout
    inner class WrapContentLinearLayoutManager(context: Context) :
        LinearLayoutManager(context) {
        /**
         * When layout throws, the error is logged and layout stops for that pass. The list can
         * stay unchanged until the next layout.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Logger2.error("VKFragment/LinearLayoutManager", "meet a IOOBE in RecyclerView")
            } catch (e: IllegalStateException) {
                Logger2.error("VKFragment/LinearLayoutManager", "meet a IllegalStateException in RecyclerView")
            }
        }
    }

    companion object {
        /**
         * Passed to startActivityForResult in onItemClick and matched again in onActivityResult.
         */
        const val REQUEST_CODE_KEYCHAIN_DETAILS_ACTIVITY: Int = 3434
        /**
         * Argument key read by isExpired2; its value selects the expired or the active tab.
         */
        private const val EXTRA_VISITOR_ACCESS_IS_EXPIRED = "is_expired"
    }
}
