/*
 * Binds one remote lock card in a RecyclerView list, with the same access and drag-to-reorder edit
 * modes as the other shortcut cards. bindRemoteLock sets the item on the data binding and re-runs
 * the base touch setup. It then tints the swipe control by list position and installs a root click
 * handler that reports the item through dragCallback. It has no status-based visibility, so its
 * swipe controls keep whatever visibility the layout or an earlier bind gave them.
 */
package app.hometab.shortcuts

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import app.databinding.RemoteLockCardBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder.Companion.TouchMode
import com.elnorel.elnorel.model.domain.BmxRemoteLock

class RemoteLockViewHolder(private val binding: RemoteLockCardBinding, dragDropHelper: ItemTouchHelper) : AccessItemViewHolder(binding.root, dragDropHelper) {
    private val swipeSeekbar = binding.swipeView.binding.swipeSeekbar
    val accessPointSwipe = binding.swipeView
    val rootView = binding.root
    val moreArrow = binding.moreArrow
    val dragPoint = binding.dragPoint
    override val touchTarget = binding.dragOverlay

    // Cycles the swipe colour through four colours by list position
    private fun getSwipeThemeColor(): Int {
        // Position 6 gives 6 % 4 = 2, which is orange. Positions 0 and 4, and -1 when there is no
        // position, fall to purple.
        return when (adapterPosition % 4) {
            1 -> R.color.access_panel_slider_blue
            2 -> R.color.access_panel_slider_orange
            3 -> R.color.access_panel_slider_red
            else -> R.color.access_panel_slider_purple
        }
    }

    override fun bindContent() {
        rootView.setOnClickListener(null)
    }

    /**
     * ACCESS shows the more arrow and hides the drag handle and overlay. EDIT reverses this and
     * makes the root unclickable. Because setOnClickListener makes the root clickable again, this
     * must run after bindRemoteLock.
     */
    override fun setTouchMode(touchMode: TouchMode) {
        when (touchMode) {
            TouchMode.ACCESS -> {
                moreArrow.visibility = View.VISIBLE
                dragPoint.visibility = View.GONE
                touchTarget.visibility = View.GONE
                rootView.isClickable = true
            }
            TouchMode.EDIT -> {
                moreArrow.visibility = View.GONE
                dragPoint.visibility = View.VISIBLE
                touchTarget.visibility = View.VISIBLE
                rootView.isClickable = false
            }
        }
    }

    fun bindRemoteLock(remoteLock: BmxRemoteLock) {
        binding.setRemoteLock(remoteLock)
        refreshLayout()
        val swipeThemeColor = getSwipeThemeColor()
        swipeSeekbar.setInit(swipeThemeColor)
        accessPointSwipe.setSwipeFillColors(swipeThemeColor)
        // Sends the clicked view, this lock and the adapter position read at click time to
        // dragCallback, if one is set.
        rootView.setOnClickListener { view ->
            dragCallback?.invoke(view!!, remoteLock, adapterPosition)
        }
    }

    /**
     * Re-runs the base class touch setup. bindRemoteLock calls it on every bind.
     */
    fun refreshLayout() {
        setupTouchListeners()
    }
}
