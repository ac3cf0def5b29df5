/*
 * Shows the call history list in a swipe-refreshable RecyclerView fed by a ViewModel's LiveData of
 * Resource states. Success results, minus initializing calls, go into the adapter; errors show a
 * toast; loading drives the refresh spinner. The empty view and the list swap visibility through
 * one observer that the fragment calls by hand after each item change. Paging asks the ViewModel
 * for more only while no refresh is running. EventBus events delete the selected calls, switch the
 * filter, and open or close a contextual action mode whose title counts the selected items.
 */
package com.elnorel.elnorel.legacy.recent.calls.ui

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
import com.elnorel.elnorel.R
import com.elnorel.elnorel.components.NetworkChecker
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.recent.calls.data.CallDisplayStatus
import com.elnorel.elnorel.legacy.recent.calls.data.CallHistoryFilter
import com.elnorel.elnorel.legacy.recent.calls.data.CallLog
import com.elnorel.elnorel.legacy.recent.calls.model.CallHistoryViewModel
import com.elnorel.elnorel.legacy.recent.calls.utils.CallFilterEvent
import com.elnorel.elnorel.legacy.recent.calls.utils.CallListRefreshEvent
import com.elnorel.elnorel.legacy.recent.calls.utils.ClearCallHistoryEvent
import com.elnorel.elnorel.legacy.recent.calls.utils.SelectionChangedEvent
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.JavaGraphQLHelper
import injection.Injector
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallHistoryFragment : Fragment() {
    @Inject
    lateinit var vmFactory: CallHistoryViewModel.ViewModelFactory
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var actionMode: ActionMode? = null
    @Inject
    lateinit var javaGraphQLHelper: JavaGraphQLHelper

    /**
     * The first access also injects javaGraphQLHelper. onCreateView touches this at the
     * getCallLogs call, which comes before fetchData and onViewCreated read the helper.
     */
    private val viewModel: CallHistoryViewModel by lazy {
        // Dependencies must be injected before the factory is used
        val appComponent = Injector.getInstance().getAppComponent()
        appComponent.inject(this)

        ViewModelProvider(this, vmFactory).get(CallHistoryViewModel::class.java)
    }

    private val adapter = CallHistoryAdapter()

    /**
     * This is not registered with the adapter. The fragment calls onChanged itself after each
     * change, so any new code that edits items must call it too, or the empty view goes stale.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = if (adapter.itemCount == 0) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    private val callLogObserver = Observer<Resource<List<CallLog>>> {
        when (it.status) {
            Resource.Status.SUCCESS -> {
                swipeRefreshLayout?.isRefreshing = false
                // Calls that are still being set up are not shown
                val list = it.data.orEmpty().filterNot { it.displayStatus == CallDisplayStatus.INITIALIZING }
                adapter.updateItems(list)
                adapterDataObserver.onChanged()
                adapter.onLoadingFinished()
            }
            Resource.Status.ERROR -> {
                // Errors that arrive during a load-more, or after the fragment is detached, are
                // dropped without touching the spinner or showing a toast.
                if (!isDetached && !adapter.isLoadingMore()) {
                    swipeRefreshLayout?.isRefreshing = false
                    Toast.makeText(context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                    adapter.onLoadingFinished()

                }
            }
            Resource.Status.LOADING -> {
                swipeRefreshLayout?.isRefreshing = true
            }
        }
    }

    /**
     * Ends the contextual bar if one is open, and always clears the adapter's selection, so the
     * two stay in step even when no action mode exists.
     */
    private fun clearActionMode() {
        actionMode?.apply {
            finish()
        }
        actionMode = null
        adapter.clearSelection()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.c().o(this)
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_calllog_list, container, false)

        recyclerView = view.findViewById(android.R.id.list)
        emptyView = view.findViewById(R.id.empty_view)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        viewModel.getCallLogs().observe(viewLifecycleOwner, callLogObserver)
        swipeRefreshLayout?.setOnRefreshListener { viewModel.refresh() }

        recyclerView?.adapter = adapter
        recyclerView?.let {
            adapter.setupLoadMore(it, object : CallHistoryAdapter.LoadMoreListener {
                override fun onLoadMore(): Boolean {
                    // Returns true only when a page request is actually started: no
                    // pull-to-refresh is showing and the ViewModel reports more pages.
                    if (swipeRefreshLayout?.isRefreshing != true && viewModel.canLoadMore()) {
                        viewModel.loadMore()
                        return true
                    }
                    return false
                }
            })
        }

        javaGraphQLHelper.fetchData()
        // Sets visibility before any data arrives, so a fresh view with no items shows the empty
        // view.
        adapterDataObserver.onChanged()

        return view
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.c().q(this)
    }

    /**
     * Does nothing on an empty list. Otherwise it clears the rows locally first, so the empty view
     * shows at once, then asks the ViewModel to clear the history.
     */
    fun reloadList() {
        if (adapter.itemCount == 0) return
        adapter.clearItems()
        adapterDataObserver.onChanged()
        viewModel.clearHistory()
    }

    @Suppress("UNUSED")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallListRefreshEvent) {
        // Deletes only when online and something is selected. Offline, it shows a toast unless
        // detached. Every branch ends by clearing the selection and action mode.
        if (NetworkChecker.isConnected(context)) {
            val ids = adapter.getSelectedIds()
            if (ids.isNotEmpty()) {
                viewModel.deleteCallLogs(ids)
                adapterDataObserver.onChanged()
            }
        } else if (!isDetached) {
            Toast.makeText(context, R.string.internet_problems, Toast.LENGTH_SHORT).show()
        }
        clearActionMode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewCallLog(event: CallFilterEvent) {
        // The observer is removed while the filter changes and re-added only when a view exists,
        // because viewLifecycleOwner throws without one. With no view, onCreateView adds it later.
        viewModel.getCallLogs().removeObserver(callLogObserver)
        viewModel.setFilter(event.filter)
        if (view != null) {
            viewModel.getCallLogs().observe(viewLifecycleOwner, callLogObserver)
        }
    }

    fun getFilter(): CallHistoryFilter? {
        return viewModel.getFilter()
    }

    private fun refreshIfVisible() {
        // Called from both onResume and setUserVisibleHint, and refreshes only while the hint is
        // true.
        if (userVisibleHint) {
            viewModel.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfVisible()
        AnalyticsTracker2.trackFragmentScreen(this, "Activity - Calls")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each value the helper emits is handed to the ViewModel and followed by a refresh, so the
        // call logs reload whenever that data changes.
        javaGraphQLHelper.getData().observe(viewLifecycleOwner) {
            viewModel.setGraphQLData(it)
            viewModel.refresh()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refreshIfVisible()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewCallLog(event: SelectionChangedEvent) {
        val active = adapter.getSelectedCount() > 0
        // An action mode starts only when the selection becomes non-empty, none is active and the
        // host is an AppCompatActivity. The elvis return leaves the handler if the activity is
        // gone.
        if (active && actionMode == null && activity is AppCompatActivity) {
            actionMode = ActionModeCallback().let {
                it.setActivity(activity ?: return)
                (activity as? AppCompatActivity)?.startSupportActionMode(it)
            }
        } else if (!active && actionMode != null) {
            clearActionMode()
        }
        // With three items selected, the title reads 3, a space and the selected label. A null
        // action mode skips this.
        actionMode?.title = adapter.getSelectedCount().toString() + " " + getString(R.string.call_log_fragment_selected)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: ClearCallHistoryEvent) {
        clearActionMode()
    }
    companion object {
        fun newInstance(): CallHistoryFragment {
            return CallHistoryFragment()
        }
    }
}
