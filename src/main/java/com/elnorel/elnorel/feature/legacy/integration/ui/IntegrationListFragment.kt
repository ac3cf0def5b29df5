/*
 * Shows the integrations list. The adapter is created and filled once in onCreate, attached to a
 * RecyclerView in each onCreateView, and rebuilt whenever an IntegrationHolder event arrives on
 * the EventBus while the fragment is attached. A row click maps the index passed by the click
 * handler back to an Integration by its ordinal and runs that integration's showDetails.
 */
package com.elnorel.elnorel.feature.legacy.integration.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.integration.IntegrationHolder
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import integration.list.IntegrationClickHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A fragment that will show the list of available [Integration]s.
 */
class IntegrationListFragment : BaseFragment(null) {

    private lateinit var adapter: IntegrationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The index is matched against ordinals, and first throws NoSuchElementException if none
        // matches. The cast requires the fragment to be hosted by an IntegrationListActivity.
        adapter = IntegrationAdapter(IntegrationClickHandler { integrationIndex ->
            Integration.values().first { it.ordinal == integrationIndex }.showDetails(activity as IntegrationListActivity)
        }).apply {
            addHeaderAndSubmitList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_integration_list, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here and unregistering in onDetach limits event delivery to the time the
        // fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(event: IntegrationHolder) {
        // onAttach runs before onCreate, so an event can arrive before the adapter exists.
        if (::adapter.isInitialized) {
            adapter.addHeaderAndSubmitList()
        }
    }

    companion object {

        fun newInstance() = IntegrationListFragment()
    }
}
