/*
 * Feeds a RecyclerView with a call history plus an optional trailing progress row, and turns taps
 * into selection changes or into opening the call detail screen. Rows 0 until calls.size are call
 * items. One extra footer row exists only while loadingMore is true; the scroll listener from
 * attachLoadMoreListener sets it and hideLoadingFooter clears it. Selection lives in
 * selectedPositions, keyed by adapter position and toggled by long clicks. onBindViewHolder reads
 * it for the check icon and grey background, and removeSelectedCalls or clearSelection consume it.
 * A plain click opens CallViewerActivity with the call serialized to JSON through the shared Moshi
 * instance.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.ui

import android.content.Intent
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.events.ErrorUtils
import app.analytics.AnalyticsTracker
import app.cache2.DoorImageOptions
import app.calls.CallLogMoshiProvider
import app.calls.SelectionChangedEvent
import app.databinding.ItemCallsLogBinding
import app.di2.ServiceLocator
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallDisplayStatus
import com.elnorel.elnorel.model.domain.BmxCall
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.fullstory.FS
import com.nostra13.universalimageloader.core.ImageLoader
import app.datetime.formatDate

class CallHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced wholesale by setCalls, which keeps the caller's list object rather than a copy, so
     * later changes made to that list elsewhere show up here.
     */
    private var calls = ArrayList<BmxCall>()
    private val analyticsTracker: AnalyticsTracker = ServiceLocator.resolveByClass(AnalyticsTracker::class.java)
    private var loadMoreListener: LoadMoreListener? = null
    /**
     * Holds only true entries, because setItemSelected deletes a key instead of storing false, so
     * size() equals the number of selected rows.
     */
    private val selectedPositions = SparseBooleanArray()
    /**
     * Footer rows use footerViewType, which stays 0, so the two view types never collide.
     */
    private val CALL_ITEM_VIEW_TYPE = 1
    /**
     * How many rows the last visible row may be from the end before a new page is requested.
     */
    private val loadThreshold = 2
    private var loadingMore = false
    private var endReached = false
    private var loadedItemCount = 0
    private var lastVisiblePosition = 0

    private var footerViewType = 0

    /**
     * Every select or deselect goes through here so the row is rebound and its icon and background
     * follow the new state; callers post SelectionChangedEvent themselves.
     */
    private fun setItemSelected(position: Int, selected: Boolean) {
        Logger2.debug("TES_select $position $selected")
        if (selected) {
            selectedPositions.put(position, selected)
        } else {
            selectedPositions.delete(position)
        }
        notifyItemChanged(position)
    }

    fun clear() {
        // An empty list sends no notification; otherwise every former call row is reported removed
        // in one range.
        if (!calls.isEmpty()) {
            val sizeBefore = calls.size
            calls.clear()
            notifyItemRangeRemoved(0, sizeBefore)
        }
    }

    /**
     * Example: 20 calls while a page is loading gives 21 rows, the last being the progress footer.
     */
    override fun getItemCount(): Int =  calls.size + (if (loadingMore) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        position < calls.size -> CALL_ITEM_VIEW_TYPE
        else -> footerViewType
    }

    fun removeSelectedCalls(): List<Long> {
        val removedIds: MutableList<Long> = ArrayList()
        // SparseBooleanArray keeps keys in ascending order, so walking from the last index down
        // removes the highest positions first, and the lower positions still to be removed keep
        // pointing at the right calls. Example: with 2 and 5 selected, 5 is removed, then 2.
        for (i in selectedPositions.size() - 1 downTo 0) {
            if (selectedPositions.valueAt(i)) {
                val position = selectedPositions.keyAt(i)
                val call = calls[position]
                removedIds.add(call.id.toLong())
                calls.removeAt(position)
                notifyItemRemoved(position)
            }
        }
        return removedIds
    }

    /**
     * Equals the number of selected rows because only true values are ever stored.
     */
    val selectedCount: Int
        get() = selectedPositions.size()

    val isLoadingMore: Boolean
        get() = loadingMore


    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        // The footer has nothing to bind; it only shows the progress layout.
        if (holder1 is FooterViewHolder) {
            return
        }

        val holder = holder1 as ItemViewHolder

        val call = calls[position]
        // Positions without an entry read as not selected.
        val selected = selectedPositions[position, false]

        try {
            // A null status is treated as DOOR_OPENED; each status sets its own subtitle text and
            // colour.
            when (call.displayStatus ?: CallDisplayStatus.DOOR_OPENED) {
                CallDisplayStatus.ANSWERED -> {
                    holder.subtitleView.setText(R.string.call_log_rv_adapter_answered_call)
                    holder.subtitleView.setTextColor(
                        ContextCompat.getColor(
                            holder.subtitleView.context,
                            R.color.gray_60_87
                        )
                    )
                }

                CallDisplayStatus.MISSED -> {
                    holder.subtitleView.setText(R.string.call_log_rv_adapter_missed_call)
                    holder.subtitleView.setTextColor(
                        ContextCompat.getColor(
                            holder.subtitleView.context,
                            R.color.old_red
                        )
                    )
                }

                CallDisplayStatus.REJECTED -> {
                    holder.subtitleView.setText(R.string.call_log_rv_adapter_rejected_call)
                    holder.subtitleView.setTextColor(
                        ContextCompat.getColor(
                            holder.subtitleView.context,
                            R.color.gray_60_87
                        )
                    )
                }

                CallDisplayStatus.DOOR_OPENED -> {
                    holder.subtitleView.setText(R.string.call_log_rv_adapter_access_granted)
                    holder.subtitleView.setTextColor(
                        ContextCompat.getColor(
                            holder.subtitleView.context,
                            R.color.old_blue
                        )
                    )
                }

                else -> {}
            }
        } catch (e: NullPointerException) {
            // Reports the failure instead of letting the bind crash, and the rest of the row is
            // still filled in below.
            val ex = java.lang.Exception(
                "call log status is null, item is null: " + (call == null) + ", status is: " + call.status
            )
            ErrorUtils.reportError(ex,"CallHistoryAdapter")
        }

        // The icon is masked for FullStory whether it shows a door image or a drawable.
        FS.mask(holder.iconView)
        // A selected row shows the check mark in place of the photo. An unselected row loads
        // imageMediumUrl through Universal Image Loader, or shows the grey circle when the URL is
        // null or empty.
        if (selected) {
            FS.Resources_setImageResource(holder.iconView, R.drawable.circle_check)
        } else {
            if (!TextUtils.isEmpty(call.imageMediumUrl)) {
                ImageLoader.getInstance().displayImage(
                    call.imageMediumUrl,
                    holder.iconView,
                    DoorImageOptions.getOptions()
                )
            } else {
                FS.Resources_setImageResource(holder.iconView, R.drawable.circle_gray)
            }
        }

        // A null loggedAt leaves the time blank; otherwise the long date format is used.
        val time = call.loggedAt?.let {
            val shortFormat = false
            formatDate(it, shortFormat)
        } ?: ""
        holder.timeView.text = time

        // Both null and empty notes fall back to the front door label.
        val name = if (TextUtils.isEmpty(call.note)) {
            holder.titleView.context.getString(R.string.call_log_rv_adapter_front_door)
        } else {
            call.note
        }
        holder.titleView.text = name

        holder.rootView.apply {
            setOnClickListener { v: View ->
                if (selectedPositions.size() > 0) {
                    v.performLongClick()
                    return@setOnClickListener
                }

                val ctx = v.context
                if (ctx != null) {
                    // Logs the call detail screen with the status value before the viewer opens.
                    analyticsTracker.trackScreen(
                        ScreenId.USER_ACTIVITY_CALL_DETAILS,
                        CallViewerActivity::class.java,
                        call.displayStatus!!.value
                    )
                    val intent = Intent(ctx, CallViewerActivity::class.java)
                    // CallViewerActivity reads this same key and parses it back with the same
                    // Moshi adapter.
                    intent.putExtra(
                        "parcel_call_log",
                        CallLogMoshiProvider.moshi.adapter(BmxCall::class.java).toJson(call)
                    )
                    ctx.startActivity(intent)
                }
            }

            setOnLongClickListener {
                // The position is captured at bind time. Returning true consumes the long click, so
                // no click follows on release.
                setItemSelected(position, !selectedPositions[position])
                EventBus.getDefault().post(SelectionChangedEvent())
                true
            }
        }

        // Selected rows get a light grey fill; 0 is the fully transparent colour, which clears the
        // fill left on recycled rows.
        holder.itemView.setBackgroundColor(
            if (selected)
                ContextCompat.getColor(holder.itemView.context, R.color._e8e8e8)
            else
                0
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than CALL_ITEM_VIEW_TYPE gets the footer holder.
        return if (viewType == CALL_ITEM_VIEW_TYPE) {
            val binding = ItemCallsLogBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder(binding.root)
        } else {
            // Loading indicator shown below the list
            val footerView = LayoutInflater.from(parent.context).inflate(
                R.layout.listview_footer_progress, parent, false
            )
            FooterViewHolder(footerView)
        }
    }

    fun clearSelection() {
        // Each pass deletes the smallest key and rebinds that row, until the array is empty.
        while (selectedPositions.size() > 0) {
            val index = selectedPositions.keyAt(0)
            selectedPositions.delete(index)
            notifyItemChanged(index)
        }
    }

    fun hideLoadingFooter() {
        loadingMore = false
        // The footer sat at index calls.size, so that is the row reported removed.
        notifyItemRemoved(calls.size)
    }

    fun attachLoadMoreListener(recyclerView: RecyclerView, loadMoreListener: LoadMoreListener?) {
        this.loadMoreListener = loadMoreListener
        // With any other layout manager no scroll listener is added and paging never triggers.
        if (recyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Once endReached is true, the listener stops requesting pages.
                    if (endReached) {
                        return
                    }

                    loadedItemCount = linearLayoutManager.itemCount
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                    // Example: with 20 rows and last visible position 18, 20 <= 20 holds, so a
                    // page is requested; at position 17 it does not. The loadingMore check
                    // prevents repeated requests while the footer is shown.
                    if (!loadingMore && loadedItemCount <= lastVisiblePosition + loadThreshold) {
                        var progressBar = true
                        // Without a listener the footer is shown anyway.
                        if (loadMoreListener != null) {
                            progressBar = loadMoreListener.canLoadMore()
                        }
                        if (progressBar) {
                            loadingMore = true
                            notifyItemInserted(calls.size)
                        }
                    }
                }
            })
        }
    }

    fun setCalls(list: List<BmxCall?>) {
        // Empty lists and lists that are not ArrayList are ignored, so the current rows stay.
        if (!list.isEmpty() && list is ArrayList<*>) {
            // During paging the list is taken only if it grew, and notification starts at the old
            // size. loadingMore stays true here, so the footer row remains counted until
            // hideLoadingFooter.
            if (this.isLoadingMore) {
                val size = this.calls.size
                if (list.size - size > 0) {
                    this.calls = (list as ArrayList<BmxCall>)
                    notifyItemRangeChanged(size, this.calls.size)
                }
            } else {
                // Outside paging any non-empty ArrayList replaces the rows with a full refresh.
                this.calls = (list as ArrayList<BmxCall>)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Asked each time the scroll threshold is reached; returning false leaves the footer hidden
     * and loadingMore unset.
     */
    interface LoadMoreListener {
        fun canLoadMore(): Boolean
    }

    class ItemViewHolder constructor(mView: View) : RecyclerView.ViewHolder(mView) {
        val rootView: View = mView
        /**
         * The non-null assertions make holder creation fail if the item layout lacks any of these
         * ids.
         */
        val titleView: TextView = mView.findViewById(R.id.first_text_view)!!
        val timeView: TextView = mView.findViewById(R.id.time)!!
        val iconView: ImageView = mView.findViewById(R.id.primary_action)!!
        val subtitleView: TextView = mView.findViewById(R.id.second_text_view)!!
    }

    class FooterViewHolder constructor(v: View) : RecyclerView.ViewHolder(v)
}
