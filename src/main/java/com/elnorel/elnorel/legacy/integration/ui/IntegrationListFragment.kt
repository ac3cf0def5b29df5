/*
 * Lists the integrations in a RecyclerView and opens the detail view for the clicked item through
 * the host IntegrationListActivity. The adapter is built and filled in onCreate. It is refilled
 * whenever the fragment receives a SystemEvent on the main thread while attached.
 */
package com.elnorel.elnorel.legacy.integration.ui

import events.SystemEvent
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntegrationListFragment : Fragment() {
    private lateinit var adapter: IntegrationAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here and unregistering in onDetach keep the EventBus subscription exactly as
        // long as the fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The clicked position is the ordinal of the integration to show
        adapter = IntegrationAdapter(IntegrationClickHandler { index ->
            Integration.values().first { it.ordinal == index }.showDetails(activity as IntegrationListActivity)
        })
        adapter.addHeaderAndSubmitList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_integration_list, container, false)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(e: SystemEvent) {
        // Events can arrive between onAttach and onCreate, before the lateinit adapter exists, so
        // they are ignored until then.
        if (::adapter.isInitialized) {
            adapter.addHeaderAndSubmitList()
        }
    }

    companion object {
        fun newInstance() = IntegrationListFragment()
    }
}
