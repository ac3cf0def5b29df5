/*
 * Builds and shows the integrations list as section headers and integration rows.
 * addHeaderAndSubmitList works out the rows on a background coroutine and submits them on the main
 * thread. getItemViewType, onCreateViewHolder and onBindViewHolder then have to agree on the
 * view-type constants: each DataItem subtype maps to one constant, that constant picks the holder
 * class, and binding casts the item back to the matching subtype.
 */
package com.elnorel.elnorel.feature.legacy.integration.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.IntegrationListItemBinding
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import integration.list.IntegrationClickHandler
import integration.list.IntegrationDiffCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [RecyclerView.Adapter] for the [Integration]s list
 */
class IntegrationAdapter(private val clickListener: IntegrationClickHandler) :
    ListAdapter<DataItem, RecyclerView.ViewHolder>(IntegrationDiffCallback()) {

    /**
     * The list is built on Dispatchers.Default so that each integration's isAdded check runs off
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * The headers are dynamic depending on whether there exists an integration
     * that the user added.
     */
    fun addHeaderAndSubmitList() {
        scope.launch {
            // isAdded is called once per integration, always with the application context rather
            // than a view or activity context.
            val addedIntegrations =
                Integration.values().filter { it.isAdded(ElnoRelApplication.getInstance().applicationContext) }

            // The remaining integrations keep their declaration order from Integration.values().
            val notAddedIntegrations = Integration.values().filterNot {
                addedIntegrations.contains(it)
            }

            // A section gets a header only when it has items. If SALTO_KS is added, this gives
            // [Header(added), IntegrationItem(SALTO_KS)], the not-added list is empty, and the
            // result has two items.
            val addedHeaderList = if (addedIntegrations.isNotEmpty()) {
                listOf(DataItem.Header(R.string.fragment_integrations_header_added)) +
                        addedIntegrations.map { DataItem.IntegrationItem(it) }
            } else {
                listOf()
            }

            val notAddedHeaderList = if (notAddedIntegrations.isNotEmpty()) {
                listOf(DataItem.Header(R.string.fragment_integrations_header_not_added)) +
                        notAddedIntegrations.map { DataItem.IntegrationItem(it) }
            } else {
                listOf()
            }

            val result = addedHeaderList + notAddedHeaderList

            // submitList is switched back to the main thread here; the computation above ran on
            // Default.
            withContext(Dispatchers.Main) {
                submitList(result)
            }
        }
    }

    /**
     * The when is exhaustive over the sealed DataItem, so a new subtype needs a branch here before
     * this compiles.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is DataItem.Header -> ITEM_VIEW_TYPE_HEADER
        is DataItem.IntegrationItem -> ITEM_VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is IntegrationViewHolder -> {
                // The cast holds because onCreateViewHolder built this holder for the view type
                // that getItemViewType returned for the same item.
                val item = getItem(position) as DataItem.IntegrationItem
                holder.bind(item.integration, clickListener)
            }
            is HeaderViewHolder -> {
                val item = getItem(position) as DataItem.Header
                holder.bind(item)
            }
        }
    }

    /**
     * getItemViewType only produces the two constants; any other value throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> HeaderViewHolder.create(parent)
            ITEM_VIEW_TYPE_ITEM -> IntegrationViewHolder.create(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The root view of list_header_integration must be a TextView, or this cast fails when the
         * holder is created.
         */
        private val titleView = view as TextView

        fun bind(item: DataItem.Header) {
            titleView.setText(item.titleRes)
        }

        companion object {

            fun create(parent: ViewGroup): HeaderViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_header_integration, parent, false)
                return HeaderViewHolder(view
                )
            }
        }
    }

    class IntegrationViewHolder private constructor(private val binding: IntegrationListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * executePendingBindings applies the new integration and handler at once, so a recycled
         * row does not show its previous integration until the next frame.
         */
        fun bind(item: Integration, clickListener: IntegrationClickHandler) {
            binding.setIntegration(item)
            binding.setViewModel(clickListener)
            binding.executePendingBindings()
        }

        companion object {

            fun create(parent: ViewGroup): IntegrationViewHolder {
                val binding = IntegrationListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return IntegrationViewHolder(binding)
            }
        }
    }

    companion object {

        /**
         * These values link getItemViewType to onCreateViewHolder; changing one means changing
         * both places.
         */
        const val ITEM_VIEW_TYPE_HEADER = 0
        const val ITEM_VIEW_TYPE_ITEM = 1
    }
}
