/*
 * Binds one elevator entry in a reorderable list and switches its card between an access mode and
 * an edit mode. The init block caches views from the binding. bind() sets the elevator and
 * selection on the binding, installs the base class's touch listeners, colors the swipe control by
 * list position, and sends card clicks to dragCallback. setTouchMode flips the arrow, drag handle,
 * overlay and card clickability between the two modes.
 */
package app.hometab.shortcuts

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.ItemTouchHelper

import app.databinding.ElevatorItemCardBinding

import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder.Companion.TouchMode
import com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView
import com.elnorel.elnorel.feature.hometab.BmxSeekbar
import com.elnorel.elnorel.model.domain.BmxElevator

class ElevatorItemViewHolder(
    elevatorItemCardBinding: ElevatorItemCardBinding,
    dragDropHelper: ItemTouchHelper
) :
    AccessItemViewHolder(elevatorItemCardBinding.root, dragDropHelper) {

    private val binding: ElevatorItemCardBinding
    private val swipeSeekbar: BmxSeekbar
    private val accessPointSwipe: AccessPointSwipeView
    val cardView: View
    val moreArrow: ImageView
    val accessPointDragPoint: ImageView
    private val accessPointDragOverlay: View

    init {
        binding = elevatorItemCardBinding
        swipeSeekbar = elevatorItemCardBinding.swipeView.binding.swipeSeekbar
        accessPointSwipe = elevatorItemCardBinding.swipeView
        cardView = elevatorItemCardBinding.root
        moreArrow = elevatorItemCardBinding.statusImageView
        accessPointDragPoint = elevatorItemCardBinding.iconImageView
        accessPointDragOverlay = elevatorItemCardBinding.separatorView
    }

    /**
     * Cycles four colors: i - i / 4 * 4 equals i mod 4 for non-negative i, so positions 0, 1, 2,
     * 3, 4 give purple, blue, orange, red, purple. A position of -1 gives -1, which also falls to
     * purple.
     */
    private fun accessPanelColor(): Int {
        val i = adapterPosition
        return when (i - i / 4 * 4) {
            1 -> R.color.access_panel_slider_blue
            2 -> R.color.access_panel_slider_orange
            3 -> R.color.access_panel_slider_red
            else -> R.color.access_panel_slider_purple
        }
    }

    fun getAccessPointSwipe(): AccessPointSwipeView {
        return accessPointSwipe
    }

    override fun bindContent() {
        // Clears the card's click handler; bind() installs a new one.
        cardView.setOnClickListener(null)
    }

    /**
     * The separator view acts as the drag overlay, shown only in EDIT mode.
     */
    override val touchTarget: View
        get() = accessPointDragOverlay

    /**
     * The two modes set all four views to opposite states.
     */
    override fun setTouchMode(touchMode: TouchMode) {
        when (touchMode) {
            TouchMode.ACCESS -> {
                moreArrow.visibility = View.VISIBLE
                accessPointDragPoint.visibility = View.GONE
                touchTarget.visibility = View.GONE
                cardView.isClickable = true
            }
            TouchMode.EDIT -> {
                moreArrow.visibility = View.GONE
                accessPointDragPoint.visibility = View.VISIBLE
                touchTarget.visibility = View.VISIBLE
                cardView.isClickable = false
            }
        }
    }

    fun bind(elevator: BmxElevator, selected: Boolean) {
        binding.setElevator(elevator)
        binding.setSelected(selected)
        prepareBinding()
        val color = accessPanelColor()
        // The seekbar and swipe fill get the same color so they match.
        swipeSeekbar.setInit(color)
        accessPointSwipe.setSwipeFillColors(color)
        // adapterPosition is read when the click happens, not at bind time. Because dragCallback
        // is nullable, a click does nothing when it is unset.
        cardView.setOnClickListener {
            dragCallback?.invoke(
                it,
                elevator,
                adapterPosition
            )
        }
    }

    fun prepareBinding() {
        setupTouchListeners()
    }

}
