/*
 * Binds one access point card in a RecyclerView list and switches it between an access mode and a
 * drag-to-reorder edit mode. bindAccessPoint sets the item on the data binding and re-runs the
 * base touch setup. It then tints the swipe control by list position and uses the access window to
 * choose between the swipe controls and the status view. updateBleIcon and showBleFallbackMessage
 * later change the same views from Bluetooth state, so whichever call runs last decides what the
 * card shows. Views keep the visibility the last call gave them, so a recycled holder shows the
 * previous item's state until a call overwrites it.
 */
package app.hometab.shortcuts

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import app.bmx.AccessWindow
import app.databinding.AccessPointCardBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder.Companion.TouchMode
import com.elnorel.elnorel.model.domain.BmxAccessPoint

class AccessPointViewHolder(private val binding: AccessPointCardBinding, dragDropHelper: ItemTouchHelper) : AccessItemViewHolder(binding.root, dragDropHelper) {
    private val swipeSeekbar = binding.swipeView.binding.swipeSeekbar
    val accessPointSwipe = binding.swipeView
    val rootView = binding.root
    val moreArrow = binding.actionIcon
    val dragPoint = binding.lockIcon
    override val touchTarget = binding.background

    // Cycles the swipe colour through four colours by list position
    private fun getSwipeThemeColor(): Int {
        // Position 5 gives 5 % 4 = 1, which is blue. Positions 0, 4 and 8 take purple. So does -1
        // when the holder has no position, because Kotlin's % keeps the sign of the left operand.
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
     * ACCESS shows the more arrow and hides the drag handle and touch target. EDIT does the exact
     * opposite and also makes the root unclickable. setOnClickListener makes a view clickable
     * again, so this must run after bindAccessPoint for EDIT mode to hold.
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

    fun bindAccessPoint(accessPoint: BmxAccessPoint) {
        binding.setAccessPoint(accessPoint)
        refreshLayout()
        val swipeThemeColor = getSwipeThemeColor()
        swipeSeekbar.setInit(swipeThemeColor)
        accessPointSwipe.setSwipeFillColors(swipeThemeColor)
        // Passes the clicked view, this item and the adapter position to dragCallback, if one is
        // set. The position is read when the click happens, not when the item is bound.
        rootView.setOnClickListener { view ->
            dragCallback?.invoke(view!!, accessPoint, adapterPosition)
        }
        // A null status leaves the swipe controls and the status view as they were.
        accessPoint.status?.let { accessWindow ->
            val statusView = binding.stateView
            // A window that needs a reservation and is not Closed gets the swipe controls with the
            // status view hidden, whether or not the reservation is the user's own. Every other
            // window hides the controls and shows the status view instead.
            if (accessWindow.requiresReservation && accessWindow !is AccessWindow.Closed) {
                if (accessWindow is AccessWindow.Reserved && accessWindow.isOwnReservation) {
                    statusView.visibility = View.GONE
                    showAccessControls()
                } else {
                    statusView.visibility = View.GONE
                    showAccessControls()
                }
            } else {
                hideAccessControls()
                statusView.visibility = View.VISIBLE
            }
            // The status is filled in for both cases, even while its view is hidden.
            statusView.showStatus(accessWindow)
        }
    }

    /**
     * Hides the seekbar, the swipe view and its thumb parts together, so no part of the control
     * stays on screen.
     */
    private fun hideAccessControls() {
        swipeSeekbar.visibility = View.GONE
        accessPointSwipe.visibility = View.GONE
        accessPointSwipe.binding.thumbIcon.visibility = View.GONE
        accessPointSwipe.binding.thumbBarrier.visibility = View.GONE
    }

    private fun showAccessControls() {
        swipeSeekbar.visibility = View.VISIBLE
        accessPointSwipe.visibility = View.VISIBLE
        accessPointSwipe.binding.thumbIcon.visibility = View.VISIBLE
        accessPointSwipe.binding.thumbBarrier.visibility = View.VISIBLE
    }

    /**
     * The icon shows only for enhanced items. For example, enhanced with shouldUseBluetooth true
     * and Bluetooth off gives grey, and both flags true gives blue. A non-enhanced icon is hidden
     * and keeps its old tint.
     */
    fun updateBleIcon(isEnhanced: Boolean, shouldUseBluetooth: Boolean, isBluetoothEnabled: Boolean) {
        with(binding.icon) {
            visibility = if (isEnhanced) View.VISIBLE else View.GONE
            if (isEnhanced) {
                setColorFilter(when {
                    shouldUseBluetooth && isBluetoothEnabled -> ContextCompat.getColor(itemView.context, R.color.blue)
                    else -> ContextCompat.getColor(itemView.context, R.color.med_grey_4)
                })
            }
        }
    }

    /**
     * Does nothing for items without BLE access, or when both flags are true. Bluetooth being off
     * is checked first, so its message wins when both flags are false. Either message hides swipe
     * controls that bindAccessPoint may have shown, and a later bindAccessPoint can show them
     * again.
     */
    fun showBleFallbackMessage(accessPoint: BmxAccessPoint, shouldUseBluetooth: Boolean, isBluetoothEnabled: Boolean) {
        if (!accessPoint.hasBleAccess()) return
        val statusView = binding.stateView
        when {
            !isBluetoothEnabled -> {
                hideAccessControls()
                statusView.visibility = View.VISIBLE
                statusView.setCustomMessage(itemView.context.getString(R.string.ble_fallback_bluetooth_required_unlock_message))
            }
            !shouldUseBluetooth -> {
                hideAccessControls()
                statusView.visibility = View.VISIBLE
                statusView.setCustomMessage(itemView.context.getString(R.string.ble_fallback_bluetooth_disabled_message))
            }
        }
    }

    /**
     * Re-runs the base class touch setup. bindAccessPoint calls it on every bind.
     */
    fun refreshLayout() {
        setupTouchListeners()
    }
}
