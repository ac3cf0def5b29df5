package com.elnorel.elnorel.ui.common.adapters.lists

import app.bmx.AccessItem
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import selection.SelectableItem
import snackbars.SnackbarBuilder
import snackbarstyles.SnackbarStyle

@StabilityInferred(parameters = 0)
abstract class AccessItemViewHolder(itemView: View, private val dragDropHelper: ItemTouchHelper) :
    RecyclerView.ViewHolder(itemView), SelectableItem {
    /**
     * This returns the view that will respond to access events
     */
    abstract val touchTarget: View

    /**
     * Gets the snackbarBuilder object used for item snackbars.
     */
    private val snackbarBuilder by lazy {
        SnackbarBuilder(SnackbarStyle(itemView.context))
    }

    /**
     * This callback will execute when the view is made selected
     */
    override fun onSelected() {
        // Selection is shown only through the tint; onUnselected sets it to null so the
        // background's own tint returns.
        itemView.backgroundTintList =
            itemView.resources.getColorStateList(
                R.color.card_selected_background,
                itemView.context.theme,
            )
    }

    /**
     * This callback will execute when the view is made unselected
     */
    override fun onUnselected() {
        itemView.backgroundTintList = null
    }

    open fun onBindExtra() { // Nothing to do here
    }

    fun observeToggle(
        toggle: LiveData<Boolean>,
        lifecycleOwner: LifecycleOwner,
    ) {
        // Each call adds another observer, which lasts until lifecycleOwner is destroyed.
        toggle.observe(lifecycleOwner) { onToggleChanged(toggle, it) }
    }

    private fun onToggleChanged(
        toggle: LiveData<Boolean>,
        it: Boolean?,
    ) {
        // The mode comes from the LiveData's current value; null is treated the same as false.
        val touchMode =
            when (toggle.value) {
                true -> TouchMode.EDIT
                false -> TouchMode.ACCESS
                // TODO: Explode if !null?
                null -> TouchMode.ACCESS
            }

        setTouchMode(touchMode)
    }

    var actionHandler: ((View, AccessItem, Int) -> Unit)? = null

    /**
     * Replaces any touch or long-click listener already set on touchTarget.
     */
    fun bindTouchListeners() {
        touchTarget.setOnTouchListener { view, motionEvent -> handleTouch(view, motionEvent) }
        touchTarget.setOnLongClickListener { handleLongClick(it) }
    }

    private fun handleLongClick(view: View): Boolean {
        // Hands this holder to the shared ItemTouchHelper so the row can be dragged.
        dragDropHelper.startDrag(this)
        // Return false so other listeners are called.
        return false
    }

    private fun handleTouch(
        view: View,
        motionEvent: MotionEvent,
    ): Boolean {
        // Every lift fires the click itself and shows the hold-to-move hint, including a lift that
        // ends a long press.
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            touchTarget.performClick()
            snackbarBuilder.build(view, R.string.panel_recycler_view_adapter_hold_to_move_panel).show()
            // The view gets a cancel instead of the lift, so it resets its state without clicking again.
            val cancelEvent = MotionEvent.obtain(motionEvent)
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            view.onTouchEvent(cancelEvent)
            cancelEvent.recycle()
            return true
        }
        // Return false so other listeners are called.
        return false
    }

    abstract fun setTouchMode(touchMode: TouchMode)

    /**
     * This is the different modes this holder may take on.
     */
    companion object {
        enum class TouchMode {
            ACCESS,
            EDIT,
        }
    }
}
