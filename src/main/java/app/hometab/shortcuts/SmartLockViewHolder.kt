/*
 * Base class for smart lock cards in a RecyclerView list, with access and drag-to-reorder edit
 * modes shared with the other shortcut cards. bindSmartLock sets the item on the data binding,
 * re-runs the base touch setup and tints the swipe control by list position. It also toggles the
 * battery image and shows the swipe controls only when SmartLockMapper allows swipe-to-open.
 * Subclasses call bindSmartLock first and then change the visibility of the same views. They can
 * also override the open view fields and refreshLayout.
 */
package app.hometab.shortcuts

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import app.databinding.SmartLockCardBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder.Companion.TouchMode
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.SmartLockMapper

abstract class SmartLockViewHolder(private val binding: SmartLockCardBinding, dragDropHelper: ItemTouchHelper) : AccessItemViewHolder(binding.root, dragDropHelper) {
    private val swipeSeekbar = binding.swipeView.binding.swipeSeekbar
    val bleTapToUnlockButton = binding.actionButton
    val bleInstructionsLabel = binding.statusText
    val accessPointSwipe = binding.swipeView
    /**
     * These are open so subclasses can substitute other views. setTouchMode and bindSmartLock read
     * them through any override.
     */
    open val rootView = binding.root
    open val moreArrow = binding.menuImage
    open val dragPoint = binding.lockImage
    override val touchTarget = binding.divider

    // Cycles the swipe colour through four colours by list position
    private fun getSwipeThemeColor(): Int {
        // Position 7 gives 7 % 4 = 3, which is red. Positions 0 and 4, and -1 when there is no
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
     * ACCESS shows the menu arrow and hides the drag handle and divider target. EDIT reverses this
     * and makes the root unclickable. Because setOnClickListener makes the root clickable again,
     * this must run after bindSmartLock.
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

    /**
     * Takes a resolved colour int, not a resource id. The color subclass passes the result of
     * ContextCompat.getColor.
     */
    fun setBleIconColor(color: Int) {
        binding.statusImage.setColorFilter(color)
    }

    open fun bindSmartLock(smartLock: BmxSmartLock) {
        binding.setSmartLock(smartLock)
        refreshLayout()
        val swipeThemeColor = getSwipeThemeColor()
        swipeSeekbar.setInit(swipeThemeColor)
        accessPointSwipe.setSwipeFillColors(swipeThemeColor)
        // The battery image shows only when the lock is neither in sync nor online. Either flag
        // being true hides it.
        if (smartLock.inSync || smartLock.online) binding.batteryImage.visibility = View.GONE else binding.batteryImage.visibility = View.VISIBLE
        // Sends the clicked view, this lock and the adapter position read at click time to
        // dragCallback, if one is set.
        rootView.setOnClickListener { view: View? ->
            dragCallback?.invoke(view!!, smartLock, adapterPosition)
        }

        // Locks without swipe-to-open lose their swipe controls; a recycled holder gets them back.
        // This runs after the swipe colours are set, so hidden controls still carry this item's
        // colour.
        setBleControlsVisible(SmartLockMapper.isSwipeToOpenEnabled(smartLock))
    }

    /**
     * Gives the seekbar, subtitle, swipe view and thumb parts one shared visibility, so they
     * always change together. This also undoes a hidden state left by a previous item.
     */
    private fun setBleControlsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        // Show or hide all swipe-related controls
        swipeSeekbar.visibility = visibility
        binding.subtitleText.visibility = visibility

        // Show or hide the access point swipe view
        accessPointSwipe.visibility = visibility
        accessPointSwipe.binding.thumbIcon.visibility = visibility
        accessPointSwipe.binding.thumbBarrier.visibility = visibility
    }


    /**
     * Re-runs the base class touch setup. bindSmartLock calls it on every bind, and subclasses may
     * override it.
     */
    open fun refreshLayout() {
        setupTouchListeners()
    }
}
