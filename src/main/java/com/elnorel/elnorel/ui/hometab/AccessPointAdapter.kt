/*
 * Feeds the home tab's RecyclerView with a mixed list of access items, picking one of five row
 * layouts by item type and wiring each row's swipe panel to the view model so a swipe opens a
 * door, calls an elevator or unlocks a lock. New lists come in through submitItems, are reordered
 * by the ids saved from the last edit session, then diffed against the current list. Drags in edit
 * mode reorder the list in place, and leaving edit mode saves that order. State updates come back
 * through onAccessStateChange, keyed by list index, and the three Bluetooth setters rebind every
 * row because smart lock rows are drawn from those flags.
 */
package com.elnorel.elnorel.ui.hometab

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.databinding.ItemAccessPointBinding
import com.elnorel.elnorel.databinding.ItemElevatorBinding
import com.elnorel.elnorel.databinding.ItemRemoteLockBinding
import com.elnorel.elnorel.databinding.ItemElsaNixCardBinding
import com.elnorel.elnorel.databinding.ItemSmartLockBinding
import com.elnorel.elnorel.domain.model.AccessItem
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxElevator
import com.elnorel.elnorel.domain.model.BmxRemoteLock
import com.elnorel.elnorel.domain.model.BmxElsaNixLock
import com.elnorel.elnorel.domain.model.BmxSmartLock
import com.elnorel.elnorel.ui.common.adapters.lists.AccessDragCallback
import com.elnorel.elnorel.ui.common.adapters.lists.AccessItemViewHolder
import com.elnorel.elnorel.ui.common.adapters.lists.ItemMoveListener
import logging3.AppLogger
import com.elnorel.elnorel.utils.personalization.HomePageListUtil
import com.elnorel.elnorel.widgets.AccessPointSwipeView
import java.util.Collections

/**
 * Rows get their data from accessItems. The same index drives getItemViewType, onBindViewHolder
 * and the drag and state-change paths, so all of them must read the same list.
 */
class AccessPointAdapter(
    private val activity: FragmentActivity?,
    private val viewModel: HomeTabViewModel,
) : RecyclerView.Adapter<AccessItemViewHolder>(), ItemMoveListener {

    private val logTag = "AccessPointAdapter"

    /**
     * The three flags below only affect smart lock rows and the smart lock button action. Each one
     * changes only through its setter, which rebinds the whole list.
     */
    private var bluetoothAllowed: Boolean = false
    private var bluetoothEnabled: Boolean = false
    private var nearLockEnabled: Boolean = false

    /**
     * This is worked out once, from the starting flag values, when the adapter is built. No setter
     * in this class reassigns it, so later Bluetooth or near-lock changes do not update it.
     */
    private var tapToUnlockPending: Boolean = nearLockEnabled.not() && bluetoothEnabled

    /**
     * This can end up as the very list the caller passed to submitItems, because
     * orderByHomePageList returns its input unchanged when no order is saved. clearItems and
     * onItemMove then change that shared instance.
     */
    private var accessItems: MutableList<AccessItem> = mutableListOf()
    /**
     * The drag callback gets this adapter as its ItemMoveListener, so a drag gesture ends up in
     * onItemMove. Every view holder gets this one helper so it can start drags.
     */
    private val itemTouchHelper = ItemTouchHelper(AccessDragCallback(this))
    /**
     * Shared by all rows through observeToggle. It starts as false, and setEditMode is the only
     * place it changes.
     */
    private val editMode = MutableLiveData(false)

    private val homePageListUtil by lazy {HomePageListUtil()}

    /**
     * Puts saved ids first, in their saved order, then adds items that were never saved, in
     * incoming order. Saved ids that no longer exist are dropped. Example: saved [c, a, x] and
     * incoming [a, b, c] give intersect [c, a], then plus gives [c, a, b].
     */
    private fun orderByHomePageList(list: MutableList<AccessItem>): MutableList<AccessItem>{
        val accessItemIds = list.map {
            it.id
        }.toSet()
        val savedIds = homePageListUtil.loadListIds().toSet()

        // When nothing is saved, the incoming list is returned as is, in the same order and as the
        // same instance.
        if (savedIds.isNotEmpty()) {
            // Both sets come from toSet, which keeps insertion order, and intersect keeps the
            // receiver's order. That makes the saved order win. Ids already present are not added
            // twice by plus.
            val finalIds = (savedIds.intersect(accessItemIds)).plus(accessItemIds)
            val finalList: MutableList<AccessItem> = mutableListOf()

            finalIds.map {
                // This lookup cannot fail, because every id in finalIds came from this list. If
                // two items share an id, the first one wins, and only one row is made for it.
                val item = list.first { item -> item.id == it }
                finalList.add(item)
            }

            return finalList
        }

        return list
    }

    private fun bindAccessPoint(holder: AccessItemViewHolder, position: Int) {
        val accessItem = accessItems[position]
        val accessPoint = accessItem as BmxAccessPoint
        val accessPointHolder = holder as AccessPointViewHolder
        // The item's openDuration is passed on to the swipe panel as its delay after unlocking.
        accessPointHolder.swipeView.delayAfterUnlock = accessPoint.openDuration
        // The stored access state is restored on every bind, so a recycled view shows this item's
        // state and not the last item's.
        accessPointHolder.swipeView.changeState(accessItem.accessState)
        accessPointHolder.swipeView.accessPanelListener =
            object : AccessPointSwipeView.AccessPanelListener {
                override fun onSwipeUnlocked() {
                    viewModel.setEnabled(false)
                    // The position passed here is the row's current one, read at the swipe.
                    // Swiping is disabled until the view model reports back or onDoorOpenFailed
                    // re-enables it.
                    viewModel.openDoor(accessPointHolder.bindingAdapterPosition, accessPoint)
                }

                override fun onCountdownTick(tick: Int) {
                    accessPointHolder.swipeView.binding.countdown.text = tick.toString()
                }

                override fun onDoorOpenFailed() {
                    // The Idle state is built from the position captured when the row was bound,
                    // not read from the holder at failure time.
                    accessPointHolder.swipeView.changeState(AccessState.Idle(position))
                    viewModel.setEnabled(true)
                }
            }
        accessPointHolder.bind(accessPoint)
        // The activity is cast to LifecycleOwner so the row's edit-mode observer follows the
        // activity's lifecycle.
        accessPointHolder.observeToggle(editMode, activity as LifecycleOwner)
    }

    private fun bindElevator(holder: AccessItemViewHolder, position: Int) {
        val accessItem = accessItems[position]
        val elevatorItem = accessItem as BmxElevator
        val elevatorHolder = holder as ElevatorViewHolder
        // For elevators, the item's index is used as the panel's delay after unlocking.
        elevatorHolder.swipeView.delayAfterUnlock = elevatorItem.index
        // Counts elevators across the whole list, not just nearby rows. Example: two elevator
        // items give true for both rows, and one gives false.
        val hasMultiple = accessItems.count { it is BmxElevator } > 1
        // Unlike the access point path, binding happens here before the saved state is restored.
        elevatorHolder.bind(elevatorItem, hasMultiple)
        elevatorHolder.swipeView.changeState(accessItem.accessState)
        elevatorHolder.swipeView.accessPanelListener =
            object : AccessPointSwipeView.AccessPanelListener {
                override fun onSwipeUnlocked() {
                    viewModel.setEnabled(false)
                    viewModel.callElevator(elevatorHolder.bindingAdapterPosition, elevatorItem)
                }

                override fun onCountdownTick(tick: Int) {
                    elevatorHolder.swipeView.binding.countdown.text = tick.toString()
                }

                override fun onDoorOpenFailed() {
                    viewModel.setEnabled(true)
                    elevatorHolder.swipeView.changeState(AccessState.Idle(position))
                }
            }
        elevatorHolder.observeToggle(editMode, activity as LifecycleOwner)
    }

    private fun bindRemoteLock(holder: AccessItemViewHolder, position: Int) {
        val remoteLock = accessItems[position]
        val remoteLockItem = remoteLock as BmxRemoteLock
        val remoteLockHolder = holder as RemoteLockViewHolder
        // Remote locks use a fixed delay of 5 and not a value from the item.
        remoteLockHolder.swipeView.delayAfterUnlock = 5
        remoteLockHolder.swipeView.changeState(remoteLock.accessState)
        remoteLockHolder.swipeView.accessPanelListener =
            object : AccessPointSwipeView.AccessPanelListener {
                override fun onSwipeUnlocked() {
                    viewModel.setEnabled(false)
                    viewModel.unlock(remoteLockHolder.bindingAdapterPosition, remoteLockItem)
                }

                override fun onCountdownTick(tick: Int) {
                    remoteLockHolder.swipeView.binding.countdown.text = tick.toString()
                }

                override fun onDoorOpenFailed() {
                    viewModel.setEnabled(true)
                    remoteLockHolder.swipeView.changeState(AccessState.Idle(position))
                }
            }
        remoteLockHolder.bind(remoteLockItem)
        remoteLockHolder.observeToggle(editMode, activity as LifecycleOwner)
    }

    private fun bindSmartLock(holder: AccessItemViewHolder, position: Int) {
        val smartLock = accessItems[position]
        val smartLockItem = smartLock as BmxSmartLock
        val smartLockHolder = holder as SmartLockViewHolder
        val context = holder.itemView.context

        // The checks go in order of what the user has to fix first: Bluetooth off, then Bluetooth
        // not allowed, then near lock off. Only the first match styles the button. The disabled
        // color marks every case except the ready one.
        if(bluetoothEnabled.not()) {
            smartLockHolder.actionButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ble_disabled_color))
            smartLockHolder.actionButton.text =
                context.getString(R.string.smart_lock_button_tap_to_enable_bluetooth)
            smartLockHolder.labelText.text =
                context.getString(R.string.smart_lock_label_tap_to_goto_system_settings_ble)
            smartLockHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.button_blue))
        }
        else if(bluetoothAllowed.not()) {
            smartLockHolder.actionButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ble_disabled_color))
            smartLockHolder.actionButton.text =
                context.getString(R.string.smart_lock_button_tap_to_allow_bluetooth)
            smartLockHolder.labelText.text =
                context.getString(R.string.smart_lock_label_press_to_enable_tap_to_unlock)
            smartLockHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.button_blue))
        }
        else if(nearLockEnabled.not()) {
            smartLockHolder.actionButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ble_disabled_color))
            smartLockHolder.actionButton.text =
                context.getString(R.string.smart_lock_button_enable_tap_to_unlock)
            smartLockHolder.labelText.text =
                context.getString(R.string.smart_lock_label_press_to_enable_tap_to_unlock)
            smartLockHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.button_blue))
        }
        else if(tapToUnlockPending) {
            smartLockHolder.actionButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ble_disabled_color))
            smartLockHolder.actionButton.text =
                context.getString(R.string.smart_lock_button_enable_tap_to_unlock)
            smartLockHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.button_blue))
        }
        else if(nearLockEnabled) {
            smartLockHolder.actionButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue))
            smartLockHolder.actionButton.text =
                context.getString(R.string.smart_lock_button_tap_to_unlock)
            smartLockHolder.labelText.text =
                context.getString(R.string.smart_lock_near_lock)
            smartLockHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        // The click handler reads the flags when tapped, not when bound. So a tap always acts on
        // the latest setter values, even before the rebind from notifyDataSetChanged has run.
        smartLockHolder.actionButton.setOnClickListener { view -> onSmartLockClick(smartLockItem, view) }

        // Smart locks, like remote locks, use a fixed unlock delay of 5.
        smartLockHolder.swipeView.delayAfterUnlock = 5

        smartLockHolder.swipeView.changeState(smartLock.accessState)
        smartLockHolder.swipeView.accessPanelListener =
            object : AccessPointSwipeView.AccessPanelListener {
                override fun onSwipeUnlocked() {
                    viewModel.setEnabled(false)
                    viewModel.unlock(smartLockHolder.bindingAdapterPosition, smartLockItem)
                }

                override fun onCountdownTick(tick: Int) {
                    smartLockHolder.swipeView.binding.countdown.text = tick.toString()
                }

                override fun onDoorOpenFailed() {
                    viewModel.setEnabled(true)
                    smartLockHolder.swipeView.changeState(AccessState.Idle(position))
                }
            }
        smartLockHolder.bind(smartLockItem)
        smartLockHolder.observeToggle(editMode, activity as LifecycleOwner)
    }

    /**
     * Turns the current flags into one UI event for the view model. The order of precedence
     * matches the button styling in bindSmartLock. Only when Bluetooth is enabled and allowed and
     * near lock is on does the real SmartLockAction go out.
     */
    private fun onSmartLockClick(smartLockItem: AccessItem, view: View) {
        val action =
            if (bluetoothEnabled.not()) {
                UnlockAction.EnableBluetoothAction
            } else if (bluetoothAllowed.not()) {
                UnlockAction.AllowBluetoothAction
            } else if (nearLockEnabled.not()) {
                UnlockAction.EnableTapToUnlockAction
            } else {
                UnlockAction.SmartLockAction(smartLockItem as BmxSmartLock)
            }
        viewModel.postUiEvent(action)
    }

    /**
     * These card rows have no swipe panel or per-item data to bind. They only follow edit mode.
     */
    private fun bindElsaNixCard(holder: AccessItemViewHolder) {
        val elsaNixCardHolder = holder as ElsaNixCardViewHolder
        elsaNixCardHolder.observeToggle(editMode, activity as LifecycleOwner)
    }

    /**
     * Used to obtain View from the inflated access item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessItemViewHolder {
        // Each view type number here must match what getItemViewType returns for the same item
        // class. Otherwise a holder would be cast to the wrong type in the bind methods.
        lateinit var holder: AccessItemViewHolder
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            0 -> {
                val accessPointLayoutBinding =
                    ItemAccessPointBinding.inflate(inflater, parent, false)
                holder = AccessPointViewHolder(accessPointLayoutBinding, itemTouchHelper)
            }
            1 -> {
                val elsaNixCardBinding =
                    ItemElsaNixCardBinding.inflate(inflater, parent, false)
                holder = ElsaNixCardViewHolder(elsaNixCardBinding, itemTouchHelper)
            }
            2 -> {
                val remoteLockLayoutBinding = ItemRemoteLockBinding.inflate(inflater, parent, false)
                holder = RemoteLockViewHolder(remoteLockLayoutBinding, itemTouchHelper)
            }
            3 -> {
                val elevatorBinding = ItemElevatorBinding.inflate(inflater, parent, false)
                holder = ElevatorViewHolder(elevatorBinding, itemTouchHelper)
            }
            4 -> {
                val smartLockBinding =
                    ItemSmartLockBinding.inflate(inflater, parent, false)
                holder = SmartLockViewHolder(smartLockBinding, itemTouchHelper)
            }
            else -> {
                // Any view type not handled above throws, and no holder is made for it.
                throw ClassNotFoundException("You tried to inflate an unknown access item in this list.")
            }
        }
        return holder
    }

    /**
     * Finds out access item type and use different layout for different ones e.g. access point, smart lock, etc.
     */
    override fun getItemViewType(position: Int): Int {
        // Mapping: access point 0, Elsa Nix lock 1, remote lock 2, elevator 3, smart lock 4.
        val item = accessItems[position]

        if (item is BmxAccessPoint) {
            return 0
        } else if (item is BmxSmartLock) {
            return 4
        } else if (item is BmxElsaNixLock) {
            return 1
        } else if (item is BmxRemoteLock) {
            return 2
        } else if (item is BmxElevator) {
            return 3
        } else {
            throw ClassNotFoundException("You tried to add an unknown access item to this list.")
        }
    }

    override fun getItemCount() = accessItems.size

    /**
     * Used to bind data to a given View.
     */
    override fun onBindViewHolder(holder: AccessItemViewHolder, position: Int) {
        //must be set first to bind event to the view
        holder.actionHandler = itemActionHandler

        // The instance checks go in the same order as in getItemViewType, so each item reaches the
        // bind method for the holder type made for it.
        val item = accessItems[position]

        if (item is BmxAccessPoint) {
            bindAccessPoint(holder, position)
        } else if (item is BmxSmartLock) {
            bindSmartLock(holder, position)
        } else if (item is BmxElsaNixLock) {
            bindElsaNixCard(holder)
        } else if(item is BmxRemoteLock) {
            bindRemoteLock(holder, position)
        } else if(item is BmxElevator) {
            bindElevator(holder, position)
        } else {
            throw ClassNotFoundException("This class still wasn't found, and it's amazing you didn't hit the first two exceptions.")
        }
    }

    override fun onViewRecycled(holder: AccessItemViewHolder) {
        super.onViewRecycled(holder)
        // Called once the framework has finished its own recycling work for this holder.
        holder.onBindExtra()
    }

    /**
     * Reorders first, so the diff compares the current rows with the order that will actually be
     * shown.
     */
    fun submitItems(listOfAccessItems: MutableList<AccessItem>) {
        val orderedItems = orderByHomePageList(listOfAccessItems)
        // The diff is computed against the old list before it is replaced. DiffUtil.calculateDiff
        // runs on the calling thread.
        val diffResult = DiffUtil.calculateDiff(
            AccessItemDiffCallback(
                accessItems, orderedItems
            )
        )
        // The new list must be in place before dispatching. The insert, move and change callbacks
        // trigger binds that read accessItems by position.
        accessItems = orderedItems
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * The handler is copied into each holder only when it is bound. Rows bound earlier keep the
     * previous handler until they are bound again.
     */
    fun setItemActionHandler(itemActionHandler: ((View, AccessItem, Int) -> Unit)?) {
        this.itemActionHandler = itemActionHandler
    }

    private var itemActionHandler: ((View, AccessItem, Int) -> Unit)? = null

    /**
     * Clears the list in place, so a list passed in earlier through submitItems is emptied as
     * well.
     */
    fun clearItems() {
        this.accessItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Moves one item by swapping it with each neighbor in turn, which shifts the items in between
     * by one step. Example: from 1 to 3 swaps (1,2) then (2,3), so the item ends at 3 and the old
     * items 2 and 3 move to 1 and 2.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        try {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(accessItems, i, i + 1)
                }
            } else {
                // Moving upward runs the same process backward. Example: from 3 to 1 swaps (3,2)
                // then (2,1).
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(accessItems, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
            return true
        } catch (ex: IndexOutOfBoundsException) {
            return false
        }
    }

    fun getItemTouchHelper(): ItemTouchHelper {
        return itemTouchHelper
    }

    /**
     * Setting the current value again does nothing, so nothing is saved twice. Only the change
     * from true to false writes the current row order by id. orderByHomePageList reads that order
     * on the next submitItems.
     */
    fun setEditMode(value: Boolean) {
        if (this.editMode.value == value) return

        this.editMode.value = value
        if (!value) {
            homePageListUtil.saveListIds(this.accessItems.map {
                it.id
            })
        }
    }

    fun getEditMode(): Boolean {
        // When the LiveData holds no value, this is read as not in edit mode.
        return this.editMode.value ?: false
    }

    /**
     * Items are matched by id, so a changed item keeps its row. Contents are compared with equals,
     * so any field difference, including accessState if equals covers it, triggers a rebind.
     */
    private class AccessItemDiffCallback(
        private val oldItems: List<AccessItem>,
        private val newItems: List<AccessItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return oldItem == newItem
        }
    }

    /**
     * Receives state changes for single rows and stores them on the item, so later rebinds and
     * recycled views show them.
     */
    fun onAccessStateChange(accessState: AccessState) {
        AppLogger.log(logTag, "onAccessStateChange $accessState")

        accessState.elementId?.let {
            // The elementId is used as an index into the current list, not as an item id. Example:
            // elementId 2 with five items updates the row at index 2, and 7 is only logged.
            val itemId = it.toInt()

            if (itemId >= 0 && itemId < accessItems.size) {
                accessItems[itemId].accessState = accessState
                notifyItemChanged(itemId)
            } else {
                AppLogger.log(
                    logTag,
                    "Invalid itemId: $itemId for accessItemsList of size: ${accessItems.size}"
                )
            }
        }
    }

    /**
     * Each of these setters rebinds every row, because the smart lock styling reads these flags at
     * bind time.
     */
    fun setBluetoothAllowed(allowed: Boolean) {
        bluetoothAllowed = allowed
        notifyDataSetChanged()
    }

    fun setBluetoothEnabled(enabled: Boolean) {
        bluetoothEnabled = enabled
        notifyDataSetChanged()
    }

    fun setNearLockEnabled(enabled: Boolean) {
        nearLockEnabled = enabled
        notifyDataSetChanged()
    }
}
