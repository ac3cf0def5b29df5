/*
 * Shows messages in a RecyclerView with an optional progress footer for paging. While loadingMore
 * is set, one extra position at index messages.size holds the footer. It gets view type 0, and
 * messages get 1, so onCreateViewHolder picks the footer layout or the message binding.
 * LoadMoreScrollListener, attached through addLoadMoreListener, calls onLoadMore near the end of
 * the list and shows the footer when it returns true. hideLoadMoreFooter removes the footer again.
 */
package app.messages.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemMessagesLogBinding
import com.bumptech.glide.Glide
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxMessage
import com.fullstory.FS
import app.datetime.DateFormatter

class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read when a card is clicked, so it may be set after rows are bound.
     */
    var itemClickListener: ((BmxMessage) -> Unit)? = null
    var messages: ArrayList<BmxMessage> = ArrayList()
        set(value) {
            field = value
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }
    private var loadingMore = false

    override fun getItemCount(): Int {
        // For example, 20 messages while loading gives 21, and position 20 is the footer.
        return messages.size + (if (loadingMore) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < messages.size) 1 else 0
    }

    /**
     * The position must index into messages, or removeAt throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int) {
        messages.removeAt(position)
        notifyItemRemoved(position)
    }

    fun hideLoadMoreFooter() {
        loadingMore = false
        // The footer is taken to sit at messages.size, so call this before the list grows with the
        // next page.
        notifyItemRemoved(messages.size)
    }

    /**
     * Nothing is attached unless the layout manager is a LinearLayoutManager.
     */
    fun addLoadMoreListener(recyclerView: RecyclerView, onLoadMore: () -> Boolean) {
        (recyclerView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
            recyclerView.addOnScrollListener(
                LoadMoreScrollListener(layoutManager, this, onLoadMore)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders have nothing to bind.
        if (holder is MessageViewHolder) {
            holder.bind(messages[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            MessageViewHolder(
                ItemMessagesLogBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        } else {
            FooterViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.listview_footer_progress, parent, false)
            )
        }
    }

    inner class MessageViewHolder(
        private val binding: ItemMessagesLogBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(message: BmxMessage) {
            with(binding) {
                maskSensitiveViews()

                // isEmpty treats both null and "" as no image, which gives the logo drawable;
                // Glide shows the same drawable while loading.
                if (TextUtils.isEmpty(message.imageMediumUrl)) {
                    FS.Resources_setImageResource(primaryActionView, R.drawable.logo_padding)
                } else {
                    val image = message.imageMediumUrl
                    Glide.with(primaryActionView)
                        .load(image)
                        .placeholder(
                            ContextCompat.getDrawable(primaryActionView.context, R.drawable.logo_padding)
                        )
                        .centerCrop()
                        .into(primaryActionView)
                }

                firstTextView.text = message.title

                // A whitespace-only name counts as blank. Both branches set visibility because
                // holders are reused across rows.
                if (message.getDisplayName().isBlank()) {
                    subtitleTextView.visibility = View.GONE
                } else {
                    subtitleTextView.visibility = View.VISIBLE
                    subtitleTextView.text = message.getDisplayName()
                }
                secondTextView.text = message.message
                // A null loggedAt gives an empty string, which clears text left over from a reused
                // row.
                time.text = message.loggedAt?.let { DateFormatter.format(it, false) } ?: ""
                // Rebound on each bind so the click reports this row's current message.
                cardView.setOnClickListener { itemClickListener?.invoke(message) }
            }
        }

        private fun maskSensitiveViews() {
            FS.mask(binding.primaryActionView)
            FS.mask(binding.firstTextView)
            FS.mask(binding.secondTextView)
            FS.mask(binding.subtitleTextView)
        }
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class LoadMoreScrollListener(
        private val manager: RecyclerView.LayoutManager,
        private val adapter: MessagesAdapter,
        private val onLoadMore: () -> Boolean
    ) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The cast holds for listeners made by addLoadMoreListener. The count includes the
            // footer when it is shown.
            val totalItemCount = (manager as LinearLayoutManager).itemCount
            val lastVisibleItem = manager.findLastVisibleItemPosition()

            // For example, 20 items with last visible 18 gives 20 <= 20, so it fires. The
            // loadingMore check stops repeat calls while the footer is up.
            if (!adapter.loadingMore && totalItemCount <= lastVisibleItem + 2) {
                // A false result adds no footer, so a later scroll asks again.
                if(onLoadMore()) {
                    adapter.loadingMore = true
                    adapter.notifyItemInserted(adapter.messages.size)
                }
            }
        }
    }
}
