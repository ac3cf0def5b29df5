package com.elnorel.elnorel.feature.legacy.recent.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsTracker
import app.databinding.FragmentMessagesBinding
import app.messages.ui.MessagesAdapter
import app.messages.ui.SwipeDeleteCallback
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.legacy.recent.messages.viewmodel.MessagesViewModel
import com.elnorel.elnorel.model.domain.BmxMessage
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.JavaGraphQLHelper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A fragment to display the list of [BmxMessage]s for the user's [BmxTenant]s
 */
class MessagesFragment : BaseFragment(null), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Creates a new instance of this Fragment
         * @return a new instance of [MessagesFragment] class
         */
        fun newInstance() = MessagesFragment()
    }

    /**
     * ViewModel to hold and manage UI-related data
     */
    private val viewModel: MessagesViewModel by viewModel()

    /**
     * A helper to perform necessary requests to the backend
     */
    private val graphQLHelper: JavaGraphQLHelper by inject()

    /**
     * A [ViewDataBinding] to provide access to the view hierarchy
     */
    private var _binding: FragmentMessagesBinding? = null

    private val binding get() = _binding!!

    /**
     * A [RecyclerView] adapter to display its items in a list view
     */
    lateinit var messagesAdapter: MessagesAdapter

    /**
     * [AnalyticsTracker] used to track some actions and screen events occurrences.
     */
    private val tracker: AnalyticsTracker by inject()

    /**
     * A list of [BmxTenant] user's tenants to show their messages
     */
    private var tenants: List<BmxTenant> = listOf()

    /**
     * Creates a new instance of the FragmentMessagesBinding class and
     * returns UI to be used in this Fragment
     * @param inflater a LayoutInflater to be used to create View objects from xml parsing
     * @param container parent container to be used to attach the UI to, not attaching if null
     * @param savedInstanceState bundle with the saved state of this Fragment (recreating)
     * @return a root View object
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMessagesBinding.inflate(layoutInflater, container, false).apply {
            // Data binding observers in the layout follow the view's lifecycle, not the
            // fragment's.
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    /**
     * Setups a messages list and adapter, attaches a swipe to delete for the list
     * Starts observing for the user messages and binds UI to the data changes
     * @param view A raw view returned earlier from the [onCreateView] callback
     * @param savedInstanceState saved Fragment state from recreating
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupList()
        observeData()
    }

    /**
     * Clears the binding so the destroyed view hierarchy is not retained
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Sends a user activity screen tracking event, when this screen has appeared
     */
    override fun onResume() {
        super.onResume()
        tracker.trackScreen(ScreenId.USER_ACTIVITY_MESSAGES, MessagesFragment::class.java)
    }

    /**
     * Handles screen down swipe to reload the loaded message data
     */
    override fun onRefresh() {
        refreshMessages()
    }

    /**
     * Requests the messages to be loaded again
     */
    private fun refreshMessages() = viewModel.loadMessages()

    /**
     * Hides a swipe refresh progress and the load more footer
     */
    private fun finishRefresh() {
        binding.apply {
            swipeRefresh.isRefreshing = false
            // Pull to refresh is enabled again if it was off, so later swipes trigger onRefresh.
            if (!swipeRefresh.isEnabled) {
                swipeRefresh.isEnabled = true
            }
            messagesAdapter.hideLoadMoreFooter()
        }
    }

    /**
     * Attaches a touch item helper to support the swipe to delete functionality
     */
    private fun attachSwipeToDelete() {
        ItemTouchHelper(object : SwipeDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDirection: Int) {
                // The position is read when the swipe happens. The same position is sent with the
                // delete so the result can remove that row.
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    messagesAdapter.notifyDataSetChanged()
                    return
                }
                val message = messagesAdapter.messages[position]
                viewModel.deleteMessage(message, position)
            }
        })
            .attachToRecyclerView(binding.messageList)
    }

    /**
     * Setups observers of user tenants and messages list. Fills the UI with the data
     */
    private fun observeData() {
        // The observer is registered before loadTenants2 is called. Every tenants emission
        // replaces the list and reloads the messages.
        graphQLHelper.tenants.observe(viewLifecycleOwner) { bmxTenants ->
            tenants = bmxTenants
            refreshMessages()
        }
        graphQLHelper.loadTenants() // Retrieves the user's tenants

        // Every emission ends the refresh state. An empty list shows the container view and is not
        // passed to the adapter.
        viewModel.messages.observe(viewLifecycleOwner) { messages ->
            finishRefresh()
            if (messages.isEmpty()) {
                binding.container.visibility = View.VISIBLE
            } else {
                binding.container.visibility = View.GONE
                messagesAdapter.messages = messages
            }
        }
        // On success the swiped row is removed at the position handed to deleteMessage, and then
        // the list is reloaded. On failure the whole list is redrawn, so the swiped-away row comes
        // back into view.
        // A result already held when the view is created belongs to an earlier view and is skipped.
        val staleResult = viewModel.deleteResult.value
        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            if (result === staleResult) return@observe
            val (success, position) = result
            if (success) {
                messagesAdapter.removeItem(position)
                // Reload the messages after a successful deletion
                viewModel.loadMessages()
            } else {
                Toast.makeText(context, getString(R.string.message_delete_error), Toast.LENGTH_SHORT)
                    .show()
                messagesAdapter.notifyDataSetChanged()
            }
        }
        viewModel.errors.observe(viewLifecycleOwner) { error ->
            error.take()?.let { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                finishRefresh()
            }
        }
    }

    /**
     * Setups the recyclerview to display the list of messages and handles top and bottom pull
     * to refresh, so user could get the new messages when they appear and load the next page
     */
    private fun setupList() {
        binding.apply {
            swipeRefresh.setOnRefreshListener(this@MessagesFragment)
            messageList.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext())
                MessagesAdapter().apply {
                    itemClickListener = { message ->
                        tracker.trackScreen(
                            ScreenId.ACTIVITY_MESSAGE_VIEW,
                            MessagesFragment::class.java
                        )
                        MessageDetailsFragment.newInstance(message)
                            .show(parentFragmentManager, MessageDetailsFragment.TAG)
                    }
                    // Proceeds the pagination to the next page if there is any more loadable data
                    addLoadMoreListener(messageList) {
                        // A next page is requested only when more pages exist and no pull refresh
                        // is running. The lambda returns true only when it starts such a load.
                        if (viewModel.hasNextPage() && !swipeRefresh.isRefreshing) {
                            viewModel.loadNextPage()
                            true
                        } else {
                            false
                        }
                    }
                    // This must be assigned before adapter is set and before attachSwipeToDelete
                    // runs, because both read the lateinit property.
                    messagesAdapter = this
                }
                adapter = messagesAdapter
                attachSwipeToDelete()
            }
            // The spinner shows for the first load. finishRefresh clears it on the first messages
            // or error emission.
            swipeRefresh.isRefreshing = true
        }
    }
}
