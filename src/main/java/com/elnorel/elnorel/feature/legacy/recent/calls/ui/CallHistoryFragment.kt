/*
 * Shows a swipe-to-refresh list of calls fed by the view model's LiveData, and switches between
 * the list and an empty view. Tenants loaded by the helper go to updateCalls, which stores them in
 * the view model and reloads. Each emitted Resource then reaches handleCallsResult, which passes
 * the calls to the adapter. EventBus events delivered on the main thread between onAttach and
 * onDetach carry filter changes, selection changes, clears and removal requests. The fragment
 * answers them by re-observing the calls, starting or ending the action mode, or deleting the
 * selected calls.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callhistory.CallHistoryViewModel
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallDisplayStatus
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryFilter
import com.elnorel.elnorel.model.domain.BmxCall
import com.elnorel.elnorel.model.domain.BmxTenant as BmxDoor
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.JavaGraphQLHelper
import app.calls.CallHistoryFilterHolder
import app.calls.DoorRemovedEvent
import app.calls.SelectionChangedEvent
import app.calls.SelectionClearEvent
import com.elnorel.elnorel.utils.NetworkUtils
import selection.CallsActionModeCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CallHistoryFragment : BaseFragment(ScreenId.USER_ACTIVITY_CALLS) {


    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * Limits the removal toast to once per fragment instance, however many removals follow.
     */
    private var toastShown = false

    /**
     * Holds the contextual selection bar while it is shown; a non-null value stops a second one
     * from starting.
     */
    private var actionMode: ActionMode? = null

    /**
     * A viewmodel who will handle loading and a list of calls
     */
    private val viewModel: CallHistoryViewModel by viewModel()

    private val helper: JavaGraphQLHelper by inject()

    private val adapter = CallHistoryAdapter()

    /**
     * Called directly after each change to the list, so the empty view and the list are never both
     * visible. Before onCreateView assigns the views, the safe calls make it do nothing.
     */
    private val emptyStateObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            if (adapter.itemCount == 0) {
                emptyView?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
            }
        }
    }

    private val resultObserver = Observer<Resource<List<BmxCall>>> {
        handleCallsResult(it)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DoorRemovedEvent) {
        // When offline, nothing is removed, but the selection is still cleared below.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The calls leave the adapter before the view model is told to delete them. An empty
            // selection skips both the deletion and the toast.
            val selectedItems = adapter.removeSelectedCalls()
            if (selectedItems.isNotEmpty()) {
                viewModel.deleteItems(selectedItems)
                emptyStateObserver.onChanged()
                if (!toastShown) {
                    Toast.makeText(requireContext(), R.string.door_fragment_activity_removed_toast_message, Toast.LENGTH_LONG).show()
                    toastShown = true
                }
            }
        } else {
            if (!isDetached) {
                Toast.makeText(requireContext(), R.string.internet_problems, Toast.LENGTH_SHORT).show()
            }
        }
        clearSelection()
    }

    /**
     * Re-subscribes to the calls after applying the new filter
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewCallLog(event: CallHistoryFilterHolder) {
        // The observer is detached before the filter changes. If no view exists yet, the owner is
        // null and it stays detached until onCreateView observes again.
        viewModel.getCallsLiveData().removeObserver(resultObserver)
        viewModel.setFilter(event.filter)
        val owner = viewLifecycleOwnerLiveData.value ?: return
        viewModel.getCallsLiveData().observe(owner, resultObserver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewCallLog(event: SelectionChangedEvent) {
        val count = adapter.selectedCount
        // The action mode starts only on the change from zero selected items to at least one. A
        // drop back to zero finishes it through clearSelection.
        if (count > 0 && actionMode == null && activity is AppCompatActivity) {
            val currentActivity = activity ?: return
            val actionModeCallback = CallsActionModeCallback().apply {
                saveStatusBarColor(currentActivity)
            }
            actionMode = (activity as AppCompatActivity?)?.startSupportActionMode(actionModeCallback)
        } else if (count <= 0 && actionMode != null) {
            clearSelection()
        }
        // With three items selected, the title reads "3" followed by the localized "selected"
        // text.
        actionMode?.also { it.title = "${adapter.selectedCount} ${getString(R.string.call_log_fragment_selected)}" }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SelectionClearEvent) {
        clearSelection()
    }

    /**
     * Finishes the action mode, drops the reference so the next selection can start a new one, and
     * unmarks the items in the adapter.
     */
    private fun clearSelection() {
        actionMode?.finish()
        actionMode = null
        adapter.clearSelection()
    }

    private fun handleCallsResult(calls: Resource<List<BmxCall>>) {
        when (calls.status) {
            Resource.Status.SUCCESS -> {
                refreshLayout?.isRefreshing = false
                // filter calls
                val filteredCalls = ArrayList<BmxCall>()
                // Missing data counts as an empty list, so the empty view is shown. Calls still in
                // the INITIALIZING display status are left out.
                val callList = calls.data ?: ArrayList()
                for (call in callList) {
                    if (call.displayStatus != CallDisplayStatus.INITIALIZING) {
                        filteredCalls.add(call)
                    }
                }
                // set calls
                adapter.setCalls(filteredCalls)
                emptyStateObserver.onChanged()
                adapter.hideLoadingFooter()
            }
            Resource.Status.ERROR -> {
                // Errors are ignored while the adapter is loading more pages. The isAdded check
                // guards requireContext, which throws once the fragment is detached.
                if (isAdded && !adapter.isLoadingMore) {
                    refreshLayout?.isRefreshing = false
                    Toast.makeText(requireContext(), R.string.internet_problems, Toast.LENGTH_SHORT).show()
                    adapter.hideLoadingFooter()
                }
            }
            Resource.Status.LOADING ->
                refreshLayout?.isRefreshing = true
            else -> {
            }
        }
    }


    /**
     * Runs each time the helper's tenants LiveData emits. The new tenant list becomes the view
     * model's selection before the calls are reloaded.
     */
    private fun updateCalls(doors: List<BmxDoor>) {
        viewModel.selectedItems = doors
        viewModel.reload()
    }

    private fun refreshCalls() {
        viewModel.reload()
    }

    /**
     * Reloads only when the fragment is attached and visible, so a hidden fragment does not fetch
     * on resume.
     */
    private fun refreshIfVisible() {
        if (isAdded && isVisible) {
            viewModel.reload()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration lasts from attach to detach, longer than the view, so handlers may run
        // while the view fields are still null.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_calllog_list, container, false)

        recyclerView = view.findViewById(android.R.id.list)
        emptyView = view.findViewById(R.id.empty_view)
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // Observing with viewLifecycleOwner ties delivery to the view, so results stop when the
        // view is destroyed.
        viewModel.getCallsLiveData().observe(viewLifecycleOwner, resultObserver)

        refreshLayout?.apply {
            setOnRefreshListener { refreshCalls() }
        }

        recyclerView?.apply {
            adapter = this@CallHistoryFragment.adapter
            this@CallHistoryFragment.adapter.attachLoadMoreListener(this, object : CallHistoryAdapter.LoadMoreListener {
                override fun canLoadMore(): Boolean {
                    // Paging is refused during a refresh or when the view model reports no more
                    // data. Otherwise the filter is saved before the adapter is allowed to load
                    // the next page.
                    return if (refreshLayout?.isRefreshing == true || !viewModel.hasMore()) {
                        false
                    } else {
                        viewModel.saveFilter()
                        true
                    }
                }
            })
        }

        // Starts the tenant load whose result onViewCreated observes. That result triggers
        // updateCalls and the first reload.
        helper.loadTenants()
        // Sets the starting visibility while the adapter is still empty.
        emptyStateObserver.onChanged()
        return view
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        helper.tenants.observe(viewLifecycleOwner, Observer<List<BmxDoor>> { doors -> updateCalls(doors) })
    }

    fun clearCalls() {
        // Does nothing on an empty list. Otherwise it empties the adapter, shows the empty view
        // and asks the view model to refresh.
        if (adapter.itemCount == 0) return

        adapter.clear()
        emptyStateObserver.onChanged()
        viewModel.refresh()
    }

    fun getFilter(): CallHistoryFilter = viewModel.getFilter()


    companion object {

        fun newInstance(): CallHistoryFragment {
            return CallHistoryFragment()
        }
    }
}
