/*
 * Shows the call history list for one pager page, driven by a CallHistoryViewModel whose callLogs
 * LiveData reports loading, success and error states. The view model is built lazily through a
 * Dagger component that fills vmFactory before the factory is read. The adapter handles paging and
 * selection, and the SwipeRefreshLayout starts reloads and shows loading state. Between onAttach
 * and onDetach the fragment listens on the default EventBus for delete, filter, selection, refresh
 * and new-call events. New-call events only mark a refresh as pending, and that refresh runs once
 * the page is resumed and visible to the user.
 */
package com.elnorel.elnorel.recent.calls.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elnorel.elnorel.ConnectivityChecker
import com.elnorel.elnorel.R
import com.elnorel.elnorel.Resource
import com.elnorel.elnorel.api.CallStatus
import com.elnorel.elnorel.events.CallStatusEvent
import com.elnorel.elnorel.recent.calls.data.CallFilter
import com.elnorel.elnorel.recent.calls.data.CallLog
import com.elnorel.elnorel.recent.calls.di.RecentDaggerComponent
import com.elnorel.elnorel.recent.calls.model.CallHistoryViewModel
import com.elnorel.elnorel.recent.calls.events.CallsFilterEvent
import com.elnorel.elnorel.recent.calls.events.CallsRefreshRequest
import com.elnorel.elnorel.recent.calls.events.DeleteRequestEvent
import com.elnorel.elnorel.recent.calls.events.SelectionChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallHistoryFragment : Fragment() {

    /**
     * inject must run first because it fills vmFactory, which ViewModelProvider reads next; scoped
     * to this fragment, the same view model is returned for the fragment's lifetime.
     */
    private val viewModel: CallHistoryViewModel by lazy {
        RecentDaggerComponent.builder().build().inject(this)
        ViewModelProvider(this, vmFactory).get(CallHistoryViewModel::class.java)
    }

    lateinit var vmFactory: CallHistoryViewModel.ViewModelFactory

    private val callAdapter = CallHistoryAdapter()
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var actionMode: ActionMode? = null
    /**
     * Set by new-call events and cleared once a refresh runs, so several events before the page is
     * seen lead to a single refresh.
     */
    private var pendingRefresh = false

    /**
     * Finishes any existing action mode and clears the selection.
     */
    private fun clearActionMode() {
        actionMode?.finish()
        actionMode = null
        callAdapter.clearSelection()
    }

    private fun refreshIfVisible() {
        // userVisibleHint follows the pager, so a hidden page, or one with no pending change,
        // skips the reload.
        if (userVisibleHint && pendingRefresh) {
            viewModel.refresh()
            pendingRefresh = false
        }
    }

    val filter: CallFilter
        get() = viewModel.filter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_calllog_list, container, false)
        recyclerView = view.findViewById(android.R.id.list)
        emptyView = view.findViewById(R.id.empty_view)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, and each
        // new view observes again.
        viewModel.callLogs.observe(viewLifecycleOwner, viewModelObserver)
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.refresh()
            }
        })
        recyclerView?.let { recyclerView ->
            recyclerView.adapter = callAdapter
            callAdapter.setLoadMoreListener(recyclerView, object : CallHistoryAdapter.LoadMoreListener {
                override fun tryLoadMore(): Boolean {
                    // Paging is refused while a full refresh is showing or when the view model
                    // reports no more pages; true is returned only when loadMore was actually
                    // called.
                    if ((swipeRefreshLayout?.isRefreshing == true) || !viewModel.hasMorePages()) return false
                    viewModel.loadMore()
                    return true
                }
            })
        }
        // Every new view starts a fresh load, and the direct onChanged call sets empty-view and
        // list visibility for the adapter's current items.
        viewModel.refresh()
        adapterDataObserver.onChanged()
        return view
    }


    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This observer is called directly after item changes instead of being registered on the
     * adapter.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            // Exactly one of the empty view and the list is visible at any time.
            if (callAdapter.itemCount == 0) {
                emptyView?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
            }
        }
    }

    private val viewModelObserver = object : Observer<Resource<List<CallLog>>> {
        override fun onChanged(resource: Resource<List<CallLog>>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    swipeRefreshLayout?.isRefreshing = false

                    // For any filter except ALL, entries with TIMEOUT_ONLINE_SIGNAL status are
                    // dropped; for example, three calls including one such timeout give two rows.
                    var items = resource.data ?: arrayListOf()
                    if (viewModel.filter != CallFilter.ALL) {
                        val newItems = ArrayList<CallLog>()
                        for (i in items) {
                            if (i.status != CallStatus.TIMEOUT_ONLINE_SIGNAL) {
                                newItems.add(i)
                            }
                        }
                        items = newItems
                    }
                    callAdapter.items = items
                    adapterDataObserver.onChanged()
                    callAdapter.finishLoading()
                }
                Resource.Status.ERROR -> {
                    // Errors that arrive while the adapter is loading more are not handled here,
                    // so the refresh indicator and loading state stay as they were.
                    if (!isDetached && !callAdapter.isLoadingMore) {
                        swipeRefreshLayout?.isRefreshing = false
                        Toast.makeText(context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                        callAdapter.finishLoading()
                    }
                }
                Resource.Status.LOADING -> {
                    swipeRefreshLayout?.isRefreshing = true
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeleteRequestEvent) {
        if (ConnectivityChecker.isConnected(context)) {
            // Deletion needs both a connection and at least one selected id; when offline, a toast
            // is shown instead, unless the fragment is detached.
            val selectedIds = callAdapter.selectedIds
            if (selectedIds.isNotEmpty()) {
                viewModel.deleteCalls(selectedIds)
                adapterDataObserver.onChanged()
            }
        } else if (!isDetached) {
            Toast.makeText(context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
        }
        // Runs on every branch, so action mode and selection end even when nothing was deleted.
        clearActionMode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewCallLog(event: CallStatusEvent) {
        pendingRefresh = true
    }

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) refreshIfVisible()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewCallLog(event: CallsFilterEvent) {
        // The observer is removed before the filter changes and added back only while a view
        // exists; a LiveData observer added again receives the current value right away.
        viewModel.callLogs.removeObserver(viewModelObserver)
        viewModel.filter = event.filter
        if (view != null) viewModel.callLogs.observe(viewLifecycleOwner, viewModelObserver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewCallLog(event: SelectionChangedEvent) {
        val selected = callAdapter.selectedCount > 0
        // Action mode starts only on the first selection and only when the host is an
        // AppCompatActivity; it ends when the selection drops to zero.
        if (selected && actionMode == null && activity is AppCompatActivity) {
            val callback = CallLogActionMode()
            callback.attachTo(activity ?: return)
            actionMode = (activity as AppCompatActivity?)?.startSupportActionMode(callback)
        } else if(!selected && actionMode != null) {
            clearActionMode()
        }
        // The title is the count, a space and the localized word, for example 3 selected rows give
        // "3 " followed by the string; after clearActionMode, actionMode is null and no title is
        // set.
        actionMode?.title = callAdapter.selectedCount.toString() + " " + getString(R.string.call_log_fragment_selected)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallsRefreshRequest) {
        // A refresh request only ends selection mode here; the reload itself is not started by
        // this handler.
        clearActionMode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
