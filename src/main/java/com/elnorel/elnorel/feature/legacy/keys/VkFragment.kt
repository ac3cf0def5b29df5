/*
 * Shows a paged list of key chains for the current tenant and lets the user open, select and
 * delete them; the IS_EXPIRED argument chooses between active and expired chains. loadKeys sends
 * the request, and its Retrofit callback filters the reply by expiry, fills the adapter and
 * advances page. The scroll listener, pull-to-refresh, tenant changes and resetAndLoad share
 * isLoading, isEndReached and loadGeneration, which keep one request in flight and drop stale
 * replies. Deletion removes rows from the adapter first, then DeleteChainsTask calls the API in
 * the background and puts back chains that failed with an I/O error. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.elnorel.elnorel.feature.legacy.keys

import contacts.DeleteActionModeCallback
import contacts.ActionModeListener as DeviceFragmentAdapter
import app.analytics.AnalyticsTracker
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cache2.CacheManager
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui.DeliveryPassActivity
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui.ExpiredDeliveryPassActivity
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.google.android.material.snackbar.Snackbar
import app.databinding.VkFragmentBinding
import java.io.IOException
import java.util.TimeZone
import logging3.AppLogger
import moe.banana.jsonapi2.ArrayDocument
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.support.ResponseUtils
import app.support.TenantHolder
import analytics.events.ErrorUtils
import analytics.events.digitsOnly

class VkFragment : BaseFragment(null) {
    //region Fields
    private var _binding: VkFragmentBinding? = null

    /**
     * Throws if read while _binding is null, so only code that runs while the view exists may use
     * it; async paths check _binding instead.
     */
    private val binding get() = _binding!!

    private var tenant: BmxTenant? = null
    /**
     * Owns the rows and the selection state; it is created in onViewCreated, so every use before
     * that must tolerate null.
     */
    private var adapter: DeviceFragmentAdapter? = null
    /**
     * Non-null only while a selection is active; updateSelection starts it on the first selected
     * row and finishes it when the last one is deselected.
     */
    private var actionMode: ActionMode? = null
    /**
     * Set when a request is sent and cleared in onLoadFinished; while true, loadKeys ignores new
     * calls, so scrolling cannot stack duplicate page requests.
     */
    private var isLoading = false
    /**
     * Set when a page comes back empty after filtering; the scroll listener then stops asking for
     * more until a refresh or reset clears it.
     */
    private var isEndReached = false
    /**
     * Each resetAndLoad increments this, and a callback that captured an older value returns
     * without touching the list, so a reply for a previous tenant or filter cannot overwrite the
     * new one.
     */
    private var loadGeneration = 0
    private val tracker: AnalyticsTracker by inject()

    /**
     * Runs when the current tenant changes and restarts paging for that tenant. It is registered
     * in onCreateView and removed in onDestroyView.
     */
    private val tenantListener: (BmxTenant?) -> Unit = {
        tenant = it
        resetAndLoad()
    }
    /**
     * 1-based page index sent to the API; it is reset to PAGE_START on every refresh and moves up
     * by one after each non-empty filtered page.
     */
    private var page = PAGE_START


    //endregion
    //region Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Requires a non-null container. The progress view stays visible until the first load
        // finishes and onLoadFinished hides it.
        _binding = VkFragmentBinding.inflate(inflater, container!!, false)
            .apply { lifecycleOwner = viewLifecycleOwner }

        binding.emptyViewProgress.visibility = View.VISIBLE
        // The listener calls resetAndLoad, which uses binding, so it is registered only after the
        // binding exists and is removed in onDestroyView.
        TenantHolder.addListener(tenantListener)
        tenant = TenantHolder.getCurrentTenant()

        // Only logs the difference, in milliseconds, between the device zone offset and the tenant
        // zone offset. For example, a device at UTC+2 and a tenant at UTC give 7200000 - 0 =
        // 7200000, which is logged; equal offsets log nothing.
        val timeZone = tenant?.timeZone
        if (timeZone != null) {
            (TimeZone.getDefault().getOffset(System.currentTimeMillis()) -
                    timeZone.getOffset(System.currentTimeMillis())).toLong().let {
                    if (it != 0L) {
                        AppLogger.general().debug("VKFragment", "$it")
                    }
                }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        TenantHolder.removeListener(tenantListener)
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // The adapter outlives a stop, so this rebinds every row when the fragment starts again.
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyExpiredEmptyText()

        val ctx = view.context ?: activity ?: return
        // Uses the layout manager below, which catches layout exceptions; the scroll listener
        // casts to LinearLayoutManager, which this subclass satisfies.
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(ctx)

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager: LinearLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount: Int = layoutManager.getItemCount()
                val visibleItemCount: Int = layoutManager.getChildCount()
                val firstVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()
                // One past the last visible position. With 20 items, 5 children and the first at
                // 15, this is 20 >= 20, so the next page is requested; with the first at 10 it is
                // 15 and nothing happens.
                val lastVisibleItemPosition = firstVisibleItem + visibleItemCount
                if (lastVisibleItemPosition >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= 0 && !isEndReached) {
                    // Repeated scroll events while a page is loading are ignored by the isLoading
                    // check in loadKeys.
                    loadKeys()
                }
            }
        })
        binding.swipeRefreshLayout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // While a page load is running, the refresh gesture is ignored and the spinner is
                // left as it is; onLoadFinished later stops it.
                if (binding.swipeRefreshLayout.isEnabled && isLoading) {
                    //If true action is being ignored. So I'd leave the swipe refresher alone.
                    AppLogger.general().info("VKFragment/onRefresh: ", "Cancel 'load more' before update onRefresh")
                    return
                }
                page = PAGE_START
                // The cache is cleared before reloading from page 1, so the new first page
                // replaces the list instead of being appended to it.
                CacheManager.clearVkCache()
                isEndReached = false
                binding.swipeRefreshLayout.isRefreshing = true
                loadKeys()
            }

        })
        // Starts empty; rows arrive only through loadKeys or resetAndLoad.
        adapter = DeviceFragmentAdapter(ArrayList(), this)
        binding.recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_KEY_DETAILS) {
            if (resultCode == Activity.RESULT_OK) {
                // The details screen returns RESULT_OK when its chain changed, so the whole list
                // is reloaded from page 1.
                resetAndLoad()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    //endregion

    //region === Public API ===

    fun trackScreen() {
        // The screen id follows the same IS_EXPIRED argument that selects which chains are
        // requested.
        tracker.trackScreen(
            if (isExpired()) ScreenId.ACCESS_EXPIRED_VISITORS else ScreenId.ACCESS_ACTIVE_VISITORS,
            VkFragment::class.java
        )
    }

    /**
     * Only drops the reference, so the next selection starts a new action mode instead of reusing
     * a finished one.
     */
    fun clearActionMode() {
        if (actionMode != null) {
            actionMode = null
        }
    }

    fun finishSelection() {
        actionMode?.finish()
    }

    /**
     * Removes every row from the list at once; the server calls happen afterwards in the
     * background.
     */
    fun deleteAll() {
        val adapter = adapter ?: return
        if (adapter.getItemCount() == 0) {
            return
        }

        // Copies the rows before clearItems empties the adapter, because the background task needs
        // them.
        val keys: MutableList<KeyChain> = ArrayList<KeyChain>(adapter.getItemCount())
        for (i in 0..<adapter.getItemCount()) {
            keys.add(adapter.getItem(i))
        }

        adapter.clearItems()
        adapter.notifyDataSetChanged()

        val activity = getActivity()
        if (activity != null && activity is TabActivity) {
            // The snackbar is shown only when the host is a TabActivity; the count is the number
            // of rows removed locally, not the number the server confirmed.
            Snackbar.make(
                binding.recyclerView, keys.size.toString() + " " + getString(
                    R.string.vk_fragment_delete_all_rows_vk_s_removed
                ), Snackbar.LENGTH_SHORT
            ).show()
        }

        // Chains whose delete throws an I/O error come back in onPostExecute and are put back into
        // the list.
        DeleteChainsTask().execute(keys)

        if (actionMode != null) {
            actionMode?.finish()
        }
        // Called directly so the empty view appears right after the list is cleared.
        dataObserver.onChanged()
    }

    fun showDeleteConfirmation() {
        val context = activity ?: return

        // The confirm button runs deleteSelected before dismissing the dialog.
        val builder = android.app.AlertDialog.Builder(context).apply {
            this.setTitle(R.string.vk_fragment_delete_selected_rows_title)
            this.setMessage(R.string.vk_fragment_delete_selected_rows_message)

            this.setPositiveButton(R.string.vk_fragment_delete_selected_rows_delete) { d, _ ->
                deleteSelected()
                d.dismiss()
            }
            this.setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss() }
        }

        val act = getActivity()
        // The dialog is not shown when the activity is finishing, because it would be attached to
        // a window that is going away.
        if (act != null && act.isFinishing()) {
            return
        }

        builder.show()
    }

    /**
     * With no selection active, a tap opens the chain; once selection has started, taps toggle
     * rows instead.
     */
    fun onItemClick(position: Int) {
        if (actionMode == null) {
            // Tap to open details
            val keyChain = adapter?.getItem(position)

            // Delivery passes open a dedicated screen, chosen by isExpired; they are started
            // without a result, so returning from them does not reload.
            if (keyChain != null && keyChain.kind == "delivery_pass") {
                if (!keyChain.isExpired) {
                    val passDetailIntent = Intent(context, DeliveryPassActivity::class.java)
                    passDetailIntent.putExtra("extra_open_details", true)
                    passDetailIntent.putExtra("extra_delivery_pass", keyChain)
                    passDetailIntent.putExtra(
                        "extra_switch_to_visitor_access_tab", true
                    )
                    passDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(passDetailIntent)
                } else {
                    val expiredPassDetailIntent =
                        Intent(context, ExpiredDeliveryPassActivity::class.java)
                    expiredPassDetailIntent.putExtra("extra_delivery_pass", keyChain)
                    expiredPassDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(expiredPassDetailIntent)
                }

            } else {
                // All other chains are opened by id for a result, and REQUEST_CODE_KEY_DETAILS
                // lets onActivityResult trigger a reload. If the adapter is null, keyChain is null
                // and a null id is passed.
                val intent = Intent(context, KeyChainDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.putExtra("key_chain", keyChain?.id)
                startActivityForResult(intent, REQUEST_CODE_KEY_DETAILS)
            }
            return
        }
        updateSelection(position)
    }

    fun toggleSelection(position: Int) {
        updateSelection(position)
    }
    //endregion

    //region === Private logic ===

    private fun resetAndLoad() {
        // The order matters: the spinner is shown, cache and rows are cleared, paging state is
        // reset, and the generation is bumped before loadKeys runs.
        binding.swipeRefreshLayout.setRefreshing(true)
        CacheManager.clearVkCache()
        adapter?.setItems(ArrayList())
        dataObserver.onChanged()
        page = PAGE_START
        isEndReached = false
        // Incrementing makes any reply still in flight stale; clearing isLoading next lets the new
        // request start without waiting for that reply.
        loadGeneration++
        isLoading = false
        loadKeys()
    }

    private fun isExpired(): Boolean {
        val bundle = arguments
        // False when there are no arguments, so the fragment shows active chains by default.
        return bundle != null && bundle.getBoolean(IS_EXPIRED, false)
    }

    private fun applyExpiredEmptyText() {
        // Only the expired list changes the empty-state text; the active list keeps the text from
        // the layout.
        if (isExpired()) {
            binding.tvNoKeysTitle.text = getString(R.string.fragment_vk_no_expired_vk)
            binding.tvNoKeysTitleDescription.text =
                getString(R.string.fragment_vk_no_expired_vk_desc)
        }
    }

    private fun updateSelection(position: Int) {
        // Assumes the adapter exists, which holds once onViewCreated has run.
        adapter!!.toggleSelection(position)
        val hasCheckedItems = adapter!!.getSelectedItemCount() > 0
        if (hasCheckedItems && actionMode == null) {
            // The host must be an AppCompatActivity. The callback receives the adapter, so it can
            // act on the current selection.
            actionMode = (activity as AppCompatActivity).startSupportActionMode(
                DeleteActionModeCallback(requireActivity(), adapter)
            )
        } else if (!hasCheckedItems && actionMode != null) {
            actionMode!!.finish()
        }

        if (actionMode != null) {
            // The title reads as the selected count followed by the localized label, for example
            // "3 selected".
            actionMode!!.setTitle(
                "${adapter?.getSelectedItemCount()} ${
                    getString(R.string.vk_fragment_selected)
                }"
            )
        }
    }

    /**
     * Hides the progress view and sets the visibility of the list only; dataObserver handles the
     * empty view.
     */
    private fun updateRecyclerVisibility() {
        AppLogger.general().info("VKFragment", "showRecycleView " + adapter?.getItemCount())
        binding.emptyViewProgress.visibility = View.GONE
        if ((adapter?.getItemCount() ?: 0) > 0) {
            binding.recyclerView.visibility = View.VISIBLE
        } else {
            binding.recyclerView.visibility = View.GONE
        }
    }

    /**
     * Not registered on the adapter in this code; it is called directly after each list change to
     * switch between the empty view and the list.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            // Returns when the view is already destroyed, since it can run from async callbacks.
            val recyclerView = _binding ?: return
            recyclerView.emptyViewProgress.visibility = View.GONE
            val adapter = this@VkFragment.adapter ?: return
            AppLogger.general().debug("VKFragment", "onChanged ${adapter.getItemCount()}")
            if (adapter.getItemCount() == 0) {
                recyclerView.emptyView.visibility = View.VISIBLE
                recyclerView.recyclerView.visibility = View.GONE
            } else {
                recyclerView.emptyView.visibility = View.GONE
                recyclerView.recyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Public entry point for fetching the next page. It is refused while a load is running or when
     * the tenant has no unit.
     */
    fun loadKeys() {
        if (isLoading) {
            AppLogger.general().info("VKFragment/update: ", "Ignore request, the request is already running")
            return
        }
        if (tenant?.unit == null) {
            AppLogger.general().info("VKFragment/update: ", "Ignore request, no related units")
            return
        }
        isLoading = true
        val generation = loadGeneration
        // When digitsOnly gives null, no request is sent, an error is reported and the loading
        // state is cleared in onLoadFinished.
        val tenantID = tenant?.id.digitsOnly()
        if (tenantID != null) {

            val type = if (isExpired()) "expired" else "active"
            RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
                .getKeyChains(tenantID, type, page)
                .enqueue(object : Callback<ArrayDocument<KeyChain>> {
                    override fun onResponse(
                        call: Call<ArrayDocument<KeyChain>>, response: Response<ArrayDocument<KeyChain>>
                    ) {
                        // A reply that belongs to an older generation is ignored, and isLoading is
                        // left to the current request.
                        if (generation != loadGeneration) return
                        val results = response.body()
                        if (results != null) {//for prepare delivery pas
                            results.forEach { item: KeyChain ->
                                if (item.kind == "delivery_pass") {
                                        // For delivery passes, the PIN is copied from the first
                                        // virtual key; it stays null when there are no keys.
                                        item.deliveryPassPin = item.virtualKeys
                                            .getOrNull(0)?.pin
                                }
                            }
                        }

                        var filteredResponse: ArrayList<KeyChain>? = null

                        if (results != null) {
                            // Keeps only items whose expiry matches this tab. For example, 10
                            // items with 3 active give 3 rows in the active tab.
                            filteredResponse = results.filterTo(ArrayList())
                            { it.isExpired == isExpired() }
                        }

                        AppLogger.network().verbose(
                            "VKFragment/updateKeys: ",
                            "onResponse: status=", response.code(), " size: " + filteredResponse?.size
                        )

                        if (response.isSuccessful && results != null) {
                            if (page == PAGE_START) {
                                // Page 1 replaces the list; later pages are appended.
                                adapter?.setItems(filteredResponse ?: ArrayList())
                            } else {
                                adapter?.addItems(filteredResponse ?: ArrayList())
                            }
                            dataObserver.onChanged()
                            if (!results.isEmpty()) {
                                // The cache stores the unfiltered results, including items hidden
                                // by the expiry filter.
                                CacheManager.saveVkListAsync(results)
                            }
                            onLoadFinished()
                            // The end is judged by the filtered count. A page whose items all have
                            // the other expiry counts as the end even if the server has more
                            // pages.
                            if (filteredResponse != null && !filteredResponse.isEmpty()) {
                                page++
                            } else {
                                isEndReached = true
                            }
                            return
                        }
                        AppLogger.general().error(
                            "VKFragment/updateKeys: ", "Bad response: ",
                            ResponseUtils.getConvertedError(response)
                        )
                        // A failed response keeps page and isEndReached unchanged, so the next
                        // scroll asks for the same page again.
                        onLoadFinished()
                    }

                    override fun onFailure(call: Call<ArrayDocument<KeyChain>>, t: Throwable) {
                        if (generation != loadGeneration) return
                        AppLogger.network().error("VKFragment/updateKeys: ", "onFailure: ", t)
                        onLoadFinished()
                    }
                })
        } else {
            AppLogger.general().error("VKFragment", "Tenant id is null " + tenantID)
            ErrorUtils.reportError(
                java.lang.Exception("tenant id is null for unit " + tenant?.unit?.id.digitsOnly() + "."),
                "VKFragment"
            )
            onLoadFinished()
        }
    }

    /**
     * Callbacks can arrive after onDestroyView, so the view is updated only while the binding
     * still exists; isLoading is cleared either way.
     */
    private fun onLoadFinished() {
        isLoading = false
        if (_binding?.swipeRefreshLayout != null) {
            updateRecyclerVisibility()
            binding.swipeRefreshLayout.setRefreshing(false)
            binding.swipeRefreshLayout.setEnabled(true)
        }
    }

    /**
     * Deletes chains one by one with blocking calls in the background and returns the chains that
     * failed with an I/O error.
     */
    private inner class DeleteChainsTask : AsyncTask<List<KeyChain>?, Void?, ArrayList<KeyChain>?>() {
        override fun doInBackground(vararg params: List<KeyChain>?): ArrayList<KeyChain>? {
            // A call without arguments returns null, which onPostExecute treats as a failure and
            // reports with a toast.
            if (params.isEmpty()) {
                return null
            }
            val keyChains = params[0]
            val api = RetrofitSingleton.getRetrofitPublicApi().create(
                IVirtualKeyApi::class.java
            )
            val failedChains = ArrayList<KeyChain>()

            for (chain in keyChains!!) {
                try {
                    val call = api.deleteChain(chain.id)
                    val response = call.execute()

                    AppLogger.network().verbose("VKFragment/deleteKeyChain/" + chain.id, "onResponse status code:", response.code())
                    // Only a successful response removes the chain from the cache. A non-success
                    // response is logged but not added to failedChains, so that row is not put
                    // back.
                    if (response.isSuccessful) {
                        CacheManager.removeKeyChainAsync(chain)
                    } else {
                        AppLogger.network().error(
                            "VKFragment/deleteKeyChain/" + chain.id, "Error:",
                            ResponseUtils.getConvertedError(response)
                        )
                    }
                } catch (ioExc: IOException) {
                    AppLogger.network().error("VKFragment/deleteKeyChain/" + chain.id, "error:", ioExc)
                    failedChains.add(chain)
                }
            }

            return failedChains
        }

        override fun onPostExecute(failedChains: ArrayList<KeyChain>?) {
            super.onPostExecute(failedChains)
            // An empty list means every delete either succeeded or got a server error response;
            // nothing is shown in that case.
            if (failedChains != null && failedChains.isEmpty()) {
                AppLogger.network().verbose("VKFragment/deleteKeyChain", "finished successfully")
                return
            }
            val ctx = getActivity()
            if (ctx != null) {
                Toast.makeText(
                    ctx, ctx.getString(R.string.error) + ", " + ctx.getString(R.string.check_internet), Toast.LENGTH_SHORT
                ).show()
            }
            if (adapter != null) {

                // Failed chains that are already in the adapter are dropped from the list by
                // matching id, so re-adding them does not create duplicates.
                val iterator = failedChains?.listIterator()

                if (iterator != null) {
                    while (iterator.hasNext()) {
                        val identifier = iterator.next()
                        val size = adapter!!.getItemCount() - 1
                        if (size >= 0) {
                            for (i in 0..size) {
                                val identifier1 = adapter?.getItem(i)
                                if (identifier1?.id == identifier.id) {
                                    iterator.remove()
                                    break
                                }
                                if (i == size) {
                                    break
                                }

                            }
                        }
                    }
                }

                // Whatever remains is put back into the list in id order.
                addNewKeyChains(failedChains)
            }
        }
    }

    /**
     * When the adapter's data and the laid-out items disagree, the exception is logged and that
     * layout pass is skipped.
     */
    inner class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        // Swallows RecyclerView layout inconsistency crashes instead of crashing the screen
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                AppLogger.general().error("VKFragment/LinearLayoutManager", "meet a IOOBE in RecyclerView")
            } catch (e: IllegalStateException) {
                AppLogger.general().error("VKFragment/LinearLayoutManager", "meet a IllegalStateException in RecyclerView")
            }
        }
    }

    class KeyChainIdComparator : Comparator<KeyChain> {
        override fun compare(lhs: KeyChain, rhs: KeyChain): Int {
            // Orders by id using compareValues, so a null id sorts before any non-null id.
            return compareValues(lhs.id, rhs.id)
        }
    }

    /**
     * Sorts the given list in place, then appends each chain the adapter does not already hold
     * (getPosition returns -1) and notifies once if any were added. Returns how many were added.
     */
    private fun addNewKeyChains(newKeyChains: MutableList<KeyChain>?): Int {
        var addedKeyChains = 0
        if (newKeyChains != null && !newKeyChains.isEmpty()) {

            newKeyChains.sortWith(KeyChainIdComparator())
            for (k in newKeyChains) {
                if ((adapter != null) && (adapter!!.getPosition(k) == -1)) {
                    adapter?.addItem(k)
                    addedKeyChains++
                }
            }
            if (addedKeyChains > 0) {
                adapter?.notifyDataSetChanged()
            }
        }

        return addedKeyChains
    }

    private fun deleteSelected() {
        val adapter = adapter ?: return
        val selected = adapter.getSelectedItems()
        val keep: MutableList<KeyChain> = ArrayList<KeyChain>(adapter.itemCount)

        // The selection is walked from the highest index down, so removing a row never shifts the
        // positions of rows still waiting to be removed. For example, with 1 and 4 selected,
        // removing 4 first leaves 1 where it was.
        val size = selected.size()
        for (i in size - 1 downTo 0) {
            if (selected.valueAt(i) && this.adapter != null) {
                val index = selected.keyAt(i)
                // Indexes beyond the current rows are skipped when collecting, so the task gets
                // only chains that exist.
                if (index < adapter.itemCount) {
                    keep.add(adapter.getItem(index))
                }
            }
        }

        for (i in size - 1 downTo 0) {
            if (selected.valueAt(i)) {
                val index = selected.keyAt(i)
                adapter.removeItem(index)
            }
        }

        val activity = activity
        if (activity != null && activity is TabActivity) {
            Snackbar.make(
                binding.recyclerView, keep.size.toString() + " " + getString(
                    R.string.vk_fragment_delete_selected_rows_vk_s_removed
                ), Snackbar.LENGTH_SHORT
            ).show()
        }

        // Deletes the collected chains on the server; chains that fail with an I/O error are put
        // back by onPostExecute.
        DeleteChainsTask().execute(keep)

        if (actionMode != null) {
            actionMode?.finish()
        }
        dataObserver.onChanged()
    }

    companion object

    //endregion
}

/**
 * Request code sent with the details screen and matched in onActivityResult.
 */
const val REQUEST_CODE_KEY_DETAILS = 3434
/**
 * Page numbering sent to the API starts at 1.
 */
const val PAGE_START = 1

/**
 * Argument key read by isExpired to choose the expired or active list.
 */
const val IS_EXPIRED = "is_expired"
