/*
 * Lists messages for the user's tenants, with pull-to-refresh, paging and swipe-to-delete. Dagger
 * injects the view model factory and the tenant helper in onAttach. Every emission of the tenant
 * list stores it and reloads messages. The view model's messagesData, loadingState and errorState
 * LiveData then drive the adapter, the empty view, delete results and error toasts. Tapping a
 * message opens MessageDetailsFragment. Swiping a row goes through SwipeCallback to deleteMessage,
 * and the result comes back through loadingState. RefreshEvent triggers the same reload as a pull.
 */
package com.elnorel.elnorel.legacy.recent.messages

import app.messages.ui.MessagesAdapter
import adapter.SwipeToDeleteCallback
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.legacy.recent.messages.viewmodel.MessagesViewModel
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.JavaGraphQLHelper
import app.databinding.FragmentMessagesBinding
import di.DaggerMessagesComponent
import events.RefreshEvent
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessagesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        fun newInstance() = MessagesFragment()
    }

    /**
     * Set in setupViews; the observers and SwipeCallback read it, so it must exist before
     * observeViewModel runs.
     */
    lateinit var messagesAdapter: MessagesAdapter

    @Inject
    lateinit var factory: MessagesViewModel.ViewModelFactory
    /**
     * Lazy because factory is injected only in onAttach; touching viewModel earlier throws
     * UninitializedPropertyAccessException.
     */
    private val viewModel: MessagesViewModel by lazy { ViewModelProvider(this, factory).get(MessagesViewModel::class.java) }

    @Inject
    lateinit var javaGraphQLHelper: JavaGraphQLHelper

    private var _binding: FragmentMessagesBinding? = null
    private val binding get() = _binding!!

    /**
     * Stays empty until the first tenant emission, so a refresh before then loads with an empty
     * tenant list.
     */
    private var tenants: List<BmxTenant> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = FragmentMessagesBinding.inflate(layoutInflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        _binding = view
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.c().q(this)
        // Clearing _binding stops the fragment from holding the dead view; reading binding after
        // this throws.
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DaggerMessagesComponent.builder().build().inject(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        onRefresh()
    }

    override fun onRefresh() {
        requestMessages()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.c().o(this)

        setupViews()
        // This order matters: setupViews creates messagesAdapter, which the observers registered
        // next rely on.
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.trackScreen(this, "Messages")
    }

    private fun observeViewModel() {
        // The observer is registered before fetchTenants, so the fetched result reaches it and
        // triggers the first message load.
        javaGraphQLHelper.getTenants().observe(viewLifecycleOwner) { newItems ->
            tenants = newItems
            requestMessages()
        }
        javaGraphQLHelper.fetchTenants()

        with(viewModel) {
            messagesData.observe(viewLifecycleOwner) { newItems ->
                finishRefresh()
                // On an empty result the adapter is not updated, so it keeps whatever items it
                // already had behind the empty view.
                if (newItems.isEmpty()) binding.emptyView.visibility = View.VISIBLE
                else {
                    binding.emptyView.visibility = View.GONE
                    messagesAdapter.updateMessages(newItems)
                }
            }

            // A result already held when the view is created belongs to an earlier view and is skipped.
            val staleResult = loadingState.value
            loadingState.observe(viewLifecycleOwner) { result ->
                if (result === staleResult) return@observe
                // The pair holds whether the delete succeeded and the row position recorded at
                // swipe time.
                val (success, position) = result
                if (success) {
                    // The row is removed locally at once, then the full list is reloaded from the
                    // server.
                    messagesAdapter.removeMessage(position)
                    requestMessages()
                } else {
                    Toast.makeText(context, getString(R.string.message_delete_error), Toast.LENGTH_SHORT).show()
                    // Redrawing puts back the row that the swipe had slid away.
                    messagesAdapter?.notifyDataSetChanged()
                }
            }

            errorState.observe(viewLifecycleOwner) { event ->
                val toastId = event.getContentIfNotHandled()
                // A null content means there is nothing to show, and the refresh indicator is left
                // as it is.
                if (toastId != null) {
                    Toast.makeText(requireContext(), toastId, Toast.LENGTH_SHORT).show()
                    finishRefresh()
                }
            }
        }
    }

    private fun setupViews() {
        binding.apply {
            swipeRefresh.setOnRefreshListener(this@MessagesFragment)
            list.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext())
                messagesAdapter = MessagesAdapter().apply {
                    setOnMessageClickListener { message ->
                        AnalyticsTracker2.trackEvent("activity_message_view", "MessagesFragment")
                        MessageDetailsFragment.newInstance(message).show(parentFragmentManager, MessageDetailsFragment.logTag)
                    }
                    // Loads the next page when scrolled to the end; returns whether a load was started
                    setupPagination(binding.list) {
                        // Paging is skipped while a pull refresh is running, so a next-page load
                        // and a full reload never overlap.
                        val hasNextPage = viewModel.hasNextPage() && !swipeRefresh.isRefreshing
                        if (hasNextPage)
                            viewModel.loadNextPage(tenants)
                        hasNextPage
                    }
                }
                adapter = messagesAdapter
                attachSwipeToDelete()
            }
            // The spinner shows from the start and is cleared by finishRefresh on the first data
            // or error.
            swipeRefresh.isRefreshing = true
        }
    }

    private fun requestMessages() {
        viewModel.loadMessages(tenants)
    }

    private fun finishRefresh() {
        // Stops the pull spinner, re-enables pulling if it was disabled and ends the adapter's
        // loading state, so both refresh paths reset together.
        binding.apply {
            swipeRefresh.isRefreshing = false
            if (!swipeRefresh.isEnabled)
                swipeRefresh.isEnabled = true
            messagesAdapter.finishLoading()
        }
    }

    /**
     * A nested class can read the fragment's private viewModel; it turns a swipe into a delete
     * request.
     */
    class SwipeCallback(private val fragment: MessagesFragment, context: Context) : SwipeToDeleteCallback(context) {

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.adapterPosition
            // When the holder has no adapter position, the swipe is dropped and the list is
            // redrawn so the row comes back.
            if (position == RecyclerView.NO_POSITION) {
                fragment.messagesAdapter.notifyDataSetChanged()
                return
            }
            // The position is sent with the delete so that the loadingState result can remove the
            // same row.
            val currentMessage = fragment.messagesAdapter.messages[position]
            fragment.viewModel.deleteMessage(currentMessage, position)
        }

    }

    private fun attachSwipeToDelete() {
        ItemTouchHelper(SwipeCallback(this, requireContext())).attachToRecyclerView(binding.list)
    }
}
