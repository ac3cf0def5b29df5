/*
 * Base row holder for a drag-sortable list whose rows switch between ACCESS and EDIT modes driven
 * by a LiveData toggle. Subclasses supply the touchTarget view and the setTouchMode and
 * bindContent logic. setupTouchListeners turns each touch release into a click plus a hold-to-move
 * hint, and each long press into ItemTouchHelper.startDrag on this holder. Every observeToggle
 * call first drops the previous toggle observer through recycle, so a reused holder follows only
 * the toggle from its latest bind.
 */
package com.elnorel.elnorel.component.legacy.adapters.lists

import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.snackbar.SnackbarFactory
import com.elnorel.elnorel.R
import selection.SelectableItem
import resources.ResourceFetcher

abstract class AccessItemViewHolder(itemView: View, private val dragDropHelper: ItemTouchHelper) :
    RecyclerView.ViewHolder(itemView), SelectableItem {

    companion object {
        enum class TouchMode {
            ACCESS, EDIT
        }
    }

    /**
     * Built on the first touch release and then reused, so each holder creates at most one
     * SnackbarFactory.
     */
    private val lazyPanel: Lazy<SnackbarFactory> = lazy { createHoldTooltip(itemView) }
    var dragCallback: ((Any?, Any?, Any?) -> Unit)? = null
    private var toggleObservation: Pair<LiveData<Boolean>, Observer<Boolean>>? = null

    abstract val touchTarget: View
    private val holdTooltip get() = lazyPanel.value

    abstract fun setTouchMode(touchMode: TouchMode)
    abstract fun bindContent()

    override fun applySelectedBackground() {
        itemView.backgroundTintList =
            itemView.resources.getColorStateList(
                R.color.card_selected_background, itemView.context.theme
            )
    }

    override fun clearSelectedBackground() {
        itemView.backgroundTintList = null
    }

    fun setupTouchListeners() {
        // Returning false leaves the event unconsumed, so the view's own press and long-press
        // handling still runs after this listener.
        touchTarget.setOnTouchListener { v, event ->
            // Remind the user to hold the item to move it when the touch is released
            if (event.action == MotionEvent.ACTION_UP) {
                touchTarget.performClick()
                holdTooltip.infoSnackbar(v, R.string.panel_recycler_view_adapter_hold_to_move_panel)
                    .show()
            }
            false
        }

        touchTarget.setOnLongClickListener {
            dragDropHelper.startDrag(this)
            false
        }
    }

    fun observeToggle(toggle: LiveData<Boolean>, lifecycleOwner: LifecycleOwner) {
        // Without this step, a recycled holder would keep reacting to the toggle from an earlier
        // bind.
        recycle()
        // The observer ignores its argument and reads toggle.value instead, so both a null value
        // and false select ACCESS.
        val observer = Observer<Boolean> { documentNavigation ->
            setTouchMode(if (toggle.value == true) TouchMode.EDIT else TouchMode.ACCESS)
        }
        toggle.observe(lifecycleOwner, observer)
        toggleObservation = toggle to observer
    }

    /** Lets go of what the last bind set up: its observer of the edit toggle. */
    fun recycle() {
        toggleObservation?.let { (toggle, observer) -> toggle.removeObserver(observer) }
        toggleObservation = null
    }

    private fun createHoldTooltip(itemView: View): SnackbarFactory {
        return SnackbarFactory(ResourceFetcher(itemView.context))
    }

}
