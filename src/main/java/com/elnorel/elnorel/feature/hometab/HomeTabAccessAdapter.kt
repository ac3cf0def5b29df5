/*
 * Feeds the home tab's list of access points, elevators, remote locks, Salto locks and smart locks
 * to a RecyclerView. It picks a card type per item and wires each card's swipe panel to the
 * matching view-model request. submitList merges the API list with the stored panel order, caps
 * it, carries over in-progress access states and applies a DiffUtil diff. The filter and drag
 * moves then replace or reorder accessItems, while fullItemList keeps the uncapped merged list for
 * searching. Bluetooth, proximity, access-state and tap-to-unlock changes arrive through setters
 * that mark rows changed with payload markers, and the payload overload of onBindViewHolder
 * chooses a partial or full rebind. Switching setEnabled to false saves the current row order so
 * the next submitList reproduces it.
 */
package com.elnorel.elnorel.feature.hometab

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.AccessItemViewHolder
import com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxElevator
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.DeviceBrand
import com.elnorel.elnorel.model.domain.SmartLockMapper
import app.databinding.AccessPointCardBinding
import app.databinding.ElevatorItemCardBinding
import app.databinding.RemoteLockCardBinding
import app.databinding.SaltoAccessCardBinding
import app.databinding.SmartLockCardBinding
import app.hometab.shortcuts.AccessPointViewHolder
import app.hometab.shortcuts.BleState
import app.hometab.shortcuts.ElevatorItemViewHolder as ElevatorViewHolder
import app.hometab.shortcuts.SmartLockBleViewHolder as KwiksetViewHolder
import app.hometab.shortcuts.RemoteLockViewHolder
import app.hometab.shortcuts.SaltoAccessViewHolder as SaltoKsCardViewHolder
import app.hometab.shortcuts.SmartLockCardViewHolder
import app.hometab.shortcuts.SmartLockViewHolder
import app.hometab.shortcuts.SmartLockBleColorViewHolder as YaleViewHolder
import app.bmx.AccessItem
import app.bmx.SaltoLock
import logging3.AppLogger
import panelorder.PanelOrderStore
import support.Logger
import touch.AdapterItemTouchCallback
import touch.ItemTouchAdapter
import yale.ble.BluetoothResult
import java.util.Collections
import java.util.Locale

class HomeTabAccessAdapter(
    private val activity: FragmentActivity?,
    private val viewModel: HomeTabViewModel
) : RecyclerView.Adapter<AccessItemViewHolder>(),
    Filterable, ItemTouchAdapter {

    /**
     * Tag passed to the debug logging in submitList and onAccessStateChange, and in
     * updateYaleBleState's log of an out-of-range row.
     */
    private val logTag = "AccessPointAdapter"
    /**
     * Set by setHolderBinder and handed to each holder as its dragCallback on every full bind; the
     * adapter never calls it itself.
     */
    private var holderBinder: ((holderView: Any?, item: Any?, position: Any?) -> Unit)? =
        null
    /**
     * Invoked at the start of every swipe onCancel, before the view model receives the unlock or
     * call request.
     */
    private var updateCallback: (() -> Unit)? = null
    /**
     * Read by every bind path for Bluetooth prompts and icon colours. It starts with both flags
     * false, so cards bound before the first setBleState show the turn-on-Bluetooth prompts.
     */
    private var bleState = BleState(isEnabled = false, isBluetoothOn = false)
    /**
     * Until setTapToUnlockState is called, the Sollavia row shows the enable prompt once
     * Bluetooth is ready.
     */
    private var tapToUnlockState = SollaviaTapToUnlockRowState.NeedEnable
    /**
     * IDs of access points currently in BLE range; setInRangeAccessPointIds compares against this
     * so it only refreshes rows whose membership changed.
     */
    private var inRangeAccessPointIds: Set<String> = emptySet()

    /**
     * The rows on screen and the list every position index refers to. onBindViewHolder,
     * onItemMove, onAccessStateChange and updateYaleBleState all index into it, and submitList,
     * the filter and drags replace or reorder it. It never holds more than MAX_LIST_SIZE items.
     */
    private var accessItems: MutableList<AccessItem> = ArrayList()

    // Retained separately because `accessItems` is capped at MAX_LIST_SIZE but
    // filtering must search ALL devices.
    private var fullItemList: List<AccessItem> = ArrayList()

    /**
     * One helper shared by every holder built in onCreateViewHolder; its callback reports drags
     * back to onItemMove.
     */
    private val itemTouchHelper = ItemTouchHelper(AdapterItemTouchCallback(this))
    /**
     * Every bound holder observes this through observeToggle. setEnabled writes it, and isEnabled
     * reads it, treating an unset value as false.
     */
    private val enabledLiveData = MutableLiveData(false)

    /**
     * The PanelOrderStore is created on first access, either in reconcileWithCache or when
     * setEnabled(false) saves the order.
     */
    private val getLazyBleModel = lazy {
        createBleModel()
    }

    /**
     * Every read returns the same lazily created store.
     */
    private val panelOrderStore get() = getLazyBleModel.value

    private fun invokeCallback() {
        updateCallback?.invoke()
    }

    /**
     * Orders the API items by the stored panel order.
     *
     * A stored ID is used **only if** it still appears in the API list – unknown IDs are never rendered.
     * API items without a stored position follow the stored ones, so the API list is always included in full.
     */
    private fun reconcileWithCache(
        apiItems: List<AccessItem>
    ): List<AccessItem> {
        // A set, so when a stored order exists an ID that the API returns twice collapses to a
        // single row.
        val apiDeviceIds: Set<String?> = apiItems.map { it.id }.toSet()

        // Kotlin's toSet keeps insertion order. The intersect and union below keep their
        // receiver's order first, which is what lets the stored order survive.
        val cacheIds = panelOrderStore.loadStoredIds().toSet()
        if (cacheIds.isEmpty()) {
            // There's no cache is available, so the API order is kept.
            return apiItems
        }

        // Stored IDs still present in the API list keep their order; new API IDs follow.
        val orderedIds = cacheIds.intersect(apiDeviceIds).union(apiDeviceIds)

        // For each ID, find the corresponding device in the current API list.
        val cachedApiItems: MutableList<AccessItem> = ArrayList()
        // Example: stored order [B, X, A] with API list [A, B, C] gives orderedIds [B, A, C]. X is
        // dropped because the API no longer returns it, and C, which has no stored position, goes
        // last.
        for (cachedId in orderedIds) {
            // first cannot fail here, because every ID in orderedIds came from apiItems. If an ID
            // is repeated, the first matching item is the one kept.
            cachedApiItems.add(apiItems.first { it.id == cachedId })
        }

        return cachedApiItems
    }

    /**
     * Passes three flags to the holder's BLE icon: whether this access point supports BLE access,
     * whether its ID is in the in-range set, and whether the view model's BLE access is ready.
     * Proximity payloads call this alone, so only the icon is redrawn.
     */
    private fun bindProximity(viewHolder: AccessPointViewHolder, accessPoint: BmxAccessPoint) {
        viewHolder.updateBleIcon(
            accessPoint.hasBleAccess(),
            inRangeAccessPointIds.contains(accessPoint.id),
            viewModel.bleAccess.value.isReady
        )
    }

    /**
     * Full bind for an access-point card, also rerun for BLE-state payloads. The casts assume
     * getItemViewType gave this position view type 0.
     */
    private fun bindAccessPoint(holder: AccessItemViewHolder, position: Int) {
        val accessPoint = accessItems[position] as BmxAccessPoint
        val viewHolder = holder as AccessPointViewHolder

        // The item's own openDuration becomes the panel's post-unlock delay.
        viewHolder.accessPointSwipe.setDelayAfterUnlock(accessPoint.openDuration)
        val accessState = accessPoint.accessState
        // Reapplies whatever state the item holds, so a card rebound during an unlock shows that
        // state instead of idle.
        viewHolder.accessPointSwipe.applyState(accessState)
        // onCancel is where the door is opened. The position passed is the holder's current one,
        // read at the time of the swipe, since notifyItemMoved does not rebind.
        viewHolder.accessPointSwipe.accessPanelListener = object :
            AccessPointSwipeView.AccessPanelListener {
            override fun onCancel() {
                invokeCallback()
                // Unlock is marked unavailable here and made available again only in onReset, so
                // each swipe request is paired with a reset.
                viewModel.setUnlockAvailable(false)
                viewModel.openDoor(viewHolder.bindingAdapterPosition, accessPoint)
            }

            override fun onReset() {
                // The Idle state carries the bind-time position as its id, the same row index that
                // onAccessStateChange uses to find the item.
                accessPoint.accessState = AccessState.Idle(position)
                viewHolder.accessPointSwipe.applyState(AccessState.Idle(position))
                viewModel.setUnlockAvailable(true)
            }

            override fun onProgress(progress: Int) {
                // Shows the countdown value reported by the panel as plain text.
                viewHolder.accessPointSwipe.binding.countDownTimerView.text = progress.toString()
            }
        }

        viewHolder.bindAccessPoint(accessPoint)
        // The fallback message depends on the item plus both Bluetooth flags.
        viewHolder.showBleFallbackMessage(
            accessPoint, bleState.isBluetoothOn(), bleState.isEnabled()
        )

        bindProximity(viewHolder, accessPoint)

        // The holder follows enabledLiveData within the activity's lifecycle; the cast requires
        // the activity passed to the constructor to be non-null.
        viewHolder.observeToggle(enabledLiveData, activity as LifecycleOwner)
    }

    /**
     * Full bind for an elevator card. The swipe wiring matches access points, but the request goes
     * to callElevator and the delay comes from the elevator's delayAfterUnlock.
     */
    private fun bindElevator(holder: AccessItemViewHolder, position: Int) {
        val elevator = accessItems[position] as BmxElevator
        val viewHolder = holder as ElevatorViewHolder

        viewHolder.getAccessPointSwipe().setDelayAfterUnlock(elevator.delayAfterUnlock)

        // Counted over the rows currently shown, so a published filter can change it. Example: two
        // elevator rows give isMultipleFloors true, and a single one gives false.
        val numberOfElevators = accessItems.count { it is BmxElevator }
        val isMultipleFloors = numberOfElevators > 1
        viewHolder.bind(elevator, isMultipleFloors)

        val accessState = elevator.accessState
        viewHolder.getAccessPointSwipe().applyState(accessState)

        viewHolder.getAccessPointSwipe().accessPanelListener = object :
            AccessPointSwipeView.AccessPanelListener {
            override fun onCancel() {
                invokeCallback()
                viewModel.setUnlockAvailable(false)
                // As for doors, the position is read from the holder at swipe time.
                viewModel.callElevator(viewHolder.bindingAdapterPosition, elevator)
            }

            override fun onReset() {
                elevator.accessState = AccessState.Idle(position)
                viewModel.setUnlockAvailable(true)
                viewHolder.getAccessPointSwipe().applyState(AccessState.Idle(position))
            }

            override fun onProgress(progress: Int) {
                viewHolder.getAccessPointSwipe().binding.countDownTimerView.text = progress.toString()
            }
        }
        viewHolder.observeToggle(enabledLiveData, activity as LifecycleOwner)
    }

    /**
     * Full bind for a remote-lock card; the request goes to viewModel.unlock. Any payload on this
     * row type ends up here through the full-bind fallback.
     */
    private fun bindRemoteLock(holder: AccessItemViewHolder, position: Int) {
        val lock: BmxRemoteLock = accessItems[position] as BmxRemoteLock
        val viewHolder = holder as RemoteLockViewHolder

        // A fixed delay, unlike access points and elevators, which take theirs from the item.
        viewHolder.accessPointSwipe.setDelayAfterUnlock(5)

        val accessState = lock.accessState
        viewHolder.accessPointSwipe.applyState(accessState)

        viewHolder.accessPointSwipe.accessPanelListener = object :
            AccessPointSwipeView.AccessPanelListener {
            override fun onCancel() {
                invokeCallback()
                viewModel.setUnlockAvailable(false)
                viewModel.unlock(viewHolder.bindingAdapterPosition, lock)
            }

            override fun onReset() {
                lock.accessState = AccessState.Idle(position)
                viewModel.setUnlockAvailable(true)
                viewHolder.accessPointSwipe.applyState(AccessState.Idle(position))
            }

            override fun onProgress(progress: Int) {
                viewHolder.accessPointSwipe.binding.countDownTimerView.text = progress.toString()
            }
        }
        viewHolder.bindRemoteLock(lock)
        viewHolder.observeToggle(enabledLiveData, activity as LifecycleOwner)
    }

    /**
     * Sends a smart lock to its brand's binder. payloads is empty for a full bind, or holds the
     * marker strings sent by setBleState, onAccessStateChange or updateYaleBleState.
     */
    private fun bindSmartLock(
        holder: AccessItemViewHolder,
        position: Int,
        payloads: List<Any?> = emptyList()
    ) {
        val smartLock = accessItems[position] as BmxSmartLock
        val isFullBind = payloads.isEmpty()
        // The holder casts rely on onCreateViewHolder having built the class that getItemViewType
        // chose for this lock's brand.
        if (SmartLockMapper.isYale(smartLock)) {
            bindYale(
                holder = holder as YaleViewHolder,
                item = smartLock,
                position = position,
                payloads = payloads,
            )
        } else if (SmartLockMapper.isLorneno(smartLock)) {
            bindLorneno(
                holder = holder as KwiksetViewHolder,
                item = smartLock,
                position = position,
                payloads = payloads,
            )
        } else {
            val viewHolder = holder as SmartLockViewHolder
            // The Bluetooth icon follows isBluetoothOn: blue when on, grey otherwise.
            if (isFullBind || payloads.contains(BLE_STATE_PAYLOAD)) {
                val context = viewHolder.accessPointSwipe.context
                viewHolder.setBleIconColor(
                    if (bleState.isBluetoothOn()) ContextCompat.getColor(
                        context, R.color.blue
                    )
                    else ContextCompat.getColor(
                        context, R.color.med_grey_4
                    )
                )
            }

            if (isFullBind || payloads.contains(ACCESS_STATE_PAYLOAD)) {
                viewHolder.accessPointSwipe.applyState(smartLock.accessState)
            }

            // Payload binds stop above this point. The prompt row, click handler, swipe listener,
            // lock details and toggle observation are refreshed only when payloads is empty.
            if (isFullBind) {
                // The row has three tiers, checked in order: Bluetooth not enabled, then Bluetooth
                // not on, then the tap-to-unlock state once both hold. Example: enabled but off
                // shows the allow-Bluetooth text whatever tapToUnlockState is.
                if (bleState.isEnabled().not()) {
                    viewHolder.bleTapToUnlockButton.backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                viewHolder.itemView.context, R.color.ble_disabled_color
                            )
                        )
                    viewHolder.bleTapToUnlockButton.text = viewHolder.itemView.context.getString(
                        R.string.smart_lock_button_tap_to_enable_bluetooth
                    )
                    viewHolder.bleInstructionsLabel.text = viewHolder.itemView.context.getString(
                        R.string.smart_lock_label_tap_to_goto_system_settings_ble
                    )
                    viewHolder.bleTapToUnlockButton.setTextColor(
                        ContextCompat.getColor(
                            viewHolder.itemView.context, R.color.button_blue
                        )
                    )
                } else if (!bleState.isBluetoothOn()) {
                    viewHolder.bleTapToUnlockButton.backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                viewHolder.itemView.context, R.color.ble_disabled_color
                            )
                        )
                    viewHolder.bleTapToUnlockButton.text = viewHolder.itemView.context.getString(
                        R.string.smart_lock_button_tap_to_allow_bluetooth
                    )
                    viewHolder.bleInstructionsLabel.text = viewHolder.itemView.context.getString(
                        R.string.smart_lock_label_press_to_enable_tap_to_unlock

                    )
                    viewHolder.bleTapToUnlockButton.setTextColor(
                        ContextCompat.getColor(
                            viewHolder.itemView.context, R.color.button_blue
                        )
                    )
                } else {
                    // Reached only when Bluetooth is both enabled and on. Only Ready paints the
                    // button blue with white text; the other two states keep the disabled tint.
                    when (tapToUnlockState) {
                        SollaviaTapToUnlockRowState.SetupInProgress -> {
                            viewHolder.bleTapToUnlockButton.backgroundTintList =
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        viewHolder.itemView.context, R.color.ble_disabled_color
                                    )
                                )
                            viewHolder.bleTapToUnlockButton.text =
                                viewHolder.itemView.context.getString(
                                    R.string.smart_lock_enabling_tap_to_unlock_progress
                                )
                            viewHolder.bleInstructionsLabel.text =
                                viewHolder.itemView.context.getString(
                                    R.string.smart_lock_enabling_tap_to_unlock_progress_instructions
                                )
                            viewHolder.bleTapToUnlockButton.setTextColor(
                                ContextCompat.getColor(
                                    viewHolder.itemView.context,
                                    R.color.button_blue
                                )
                            )
                        }

                        SollaviaTapToUnlockRowState.NeedEnable -> {
                            viewHolder.bleTapToUnlockButton.backgroundTintList =
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        viewHolder.itemView.context, R.color.ble_disabled_color
                                    )
                                )
                            viewHolder.bleTapToUnlockButton.text =
                                viewHolder.itemView.context.getString(
                                    R.string.smart_lock_button_enable_tap_to_unlock
                                )
                            viewHolder.bleInstructionsLabel.text =
                                viewHolder.itemView.context.getString(
                                    R.string.smart_lock_label_press_to_enable_tap_to_unlock
                                )
                            viewHolder.bleTapToUnlockButton.setTextColor(
                                ContextCompat.getColor(
                                    viewHolder.itemView.context,
                                    R.color.button_blue
                                )
                            )
                        }

                        SollaviaTapToUnlockRowState.Ready -> {
                            viewHolder.bleTapToUnlockButton.backgroundTintList =
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        viewHolder.itemView.context, R.color.blue
                                    )
                                )
                            viewHolder.bleTapToUnlockButton.text =
                                viewHolder.itemView.context.getString(
                                    R.string.smart_lock_button_tap_to_unlock
                                )
                            viewHolder.bleInstructionsLabel.text =
                                viewHolder.itemView.context.getString(
                                    R.string.smart_lock_near_lock
                                )
                            viewHolder.bleTapToUnlockButton.setTextColor(
                                ContextCompat.getColor(
                                    viewHolder.itemView.context,
                                    R.color.white
                                )
                            )
                        }
                    }
                }

                // The event sent depends on the BLE and tap-to-unlock state at the time of the click.
                viewHolder.bleTapToUnlockButton.setOnClickListener {
                    // Mapping: Bluetooth not enabled sends Refresh, and enabled but off sends
                    // Reservation. When setup is in progress no event is posted and the view model
                    // is asked to check progress instead. NeedEnable sends EnableAction, and Ready
                    // sends ShowBle for this lock.
                    val event: TapToUnlockEvent2? = if (!bleState.isEnabled()) {
                        TapToUnlockEvent2.Refresh
                    } else if (!bleState.isBluetoothOn()) {
                        TapToUnlockEvent2.Reservation
                    } else when (tapToUnlockState) {
                        SollaviaTapToUnlockRowState.SetupInProgress -> null
                        SollaviaTapToUnlockRowState.NeedEnable -> TapToUnlockEvent2.EnableAction
                        else -> TapToUnlockEvent2.ShowBle(smartLock)
                    }
                    if (event == null) viewModel.checkTapToUnlockProgress() else viewModel.postCurrentUi(event)
                }

                // Same fixed delay as remote locks.
                viewHolder.accessPointSwipe.setDelayAfterUnlock(5)

                viewHolder.accessPointSwipe.accessPanelListener = object :
                    AccessPointSwipeView.AccessPanelListener {
                    override fun onCancel() {
                        invokeCallback()
                        viewModel.setUnlockAvailable(false)
                        // This generic branch uses the same view-model request as the Lorneno
                        // binder.
                        viewModel.requestLornenoUnlock(viewHolder.bindingAdapterPosition, smartLock)
                    }

                    override fun onReset() {
                        smartLock.accessState = AccessState.Idle(position)
                        viewModel.setUnlockAvailable(true)
                        viewHolder.accessPointSwipe.applyState(AccessState.Idle(position))
                    }

                    override fun onProgress(progress: Int) {
                        viewHolder.accessPointSwipe.binding.countDownTimerView.text =
                            progress.toString()
                    }
                }

                viewHolder.bindSmartLock(smartLock = smartLock)

                viewHolder.observeToggle(enabledLiveData, activity as LifecycleOwner)

            }
        }

    }

    /**
     * Lorneno binder. Unlike the generic branch, the swipe listener, lock details and toggle
     * observation are set on every bind, including payload binds.
     */
    private fun bindLorneno(
        holder: KwiksetViewHolder,
        item: AccessItem,
        position: Int,
        payloads: List<Any?>
    ) {
        val smartLock = item as BmxSmartLock
        val isFullBind = payloads.isEmpty()
        // The Lorneno icon colour is refreshed on every bind, payload or full. It follows
        // isReady() rather than isBluetoothOn().
        holder.setBleIconColor(
            if (bleState.isReady()) ContextCompat.getColor(
                holder.itemView.context, R.color.blue
            )
            else ContextCompat.getColor(
                holder.itemView.context, R.color.med_grey_4
            )
        )

        // A BLE payload alone does not touch the swipe panel; only a full bind or an access-state
        // payload reapplies the item's state.
        if (isFullBind || payloads.contains(ACCESS_STATE_PAYLOAD)) {
            holder.accessPointSwipe.applyState(smartLock.accessState)
        }

        holder.accessPointSwipe.accessPanelListener = object :
            AccessPointSwipeView.AccessPanelListener {
            override fun onCancel() {
                invokeCallback()
                viewModel.setUnlockAvailable(false)
                viewModel.requestLornenoUnlock(holder.bindingAdapterPosition, smartLock)
            }

            override fun onReset() {
                // Writes through the AccessItem reference, which is the same object as smartLock.
                item.accessState = AccessState.Idle(position)
                holder.accessPointSwipe.applyState(item.accessState)
                viewModel.setUnlockAvailable(true)
            }

            override fun onProgress(progress: Int) {
                holder.accessPointSwipe.binding.countDownTimerView.text = progress.toString()
            }
        }

        holder.bindSmartLock(smartLock = smartLock)

        holder.observeToggle(enabledLiveData, activity as LifecycleOwner)
    }

    /**
     * The Salto card only gets edit-toggle observation here, with no swipe listener or state
     * binding.
     */
    private fun bindElsaNix(holder: AccessItemViewHolder) {
        val saltoAccessViewHolder = holder as SaltoKsCardViewHolder
        saltoAccessViewHolder.observeToggle(enabledLiveData, activity as LifecycleOwner)
    }

    /**
     * Yale binder. The Bluetooth prompt row is rebuilt on every bind, payload or not, while the
     * BLE session and swipe state follow the payload rules.
     */
    private fun bindYale(
        holder: YaleViewHolder,
        item: AccessItem,
        position: Int,
        payloads: List<Any?>
    ) {
        val smartLock = item as BmxSmartLock
        val isFullBind = payloads.isEmpty()
        // Reset to visible first, because a recycled holder may still have the label hidden by the
        // last branch below.
        holder.bleInstructionsLabel.visibility = View.VISIBLE
        if (bleState.isEnabled().not()) {
            holder.bleTapToUnlockButton.backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        /* context = */ holder.itemView.context,
                        /* id = */ R.color.ble_disabled_color
                    )
                )
            holder.bleTapToUnlockButton.text = holder.itemView.context.getString(
                R.string.smart_lock_button_tap_to_enable_bluetooth
            )
            holder.bleInstructionsLabel.text = holder.itemView.context.getString(
                R.string.smart_lock_label_tap_to_goto_system_settings_ble
            )
            holder.bleTapToUnlockButton.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context, R.color.button_blue
                )
            )
        } else if (!bleState.isBluetoothOn()) {
            holder.bleTapToUnlockButton.backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        /* context = */ holder.itemView.context,
                        /* id = */ R.color.ble_disabled_color
                    )
                )
            holder.bleTapToUnlockButton.text = holder.itemView.context.getString(
                R.string.smart_lock_button_tap_to_allow_bluetooth
            )
            holder.bleInstructionsLabel.text = holder.itemView.context.getString(
                R.string.smart_lock_label_press_to_enable_tap_to_unlock

            )
            holder.bleTapToUnlockButton.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context, R.color.button_blue
                )
            )
        } else {
            // With Bluetooth enabled and on, the label is hidden and this method does not set the
            // button's tint or text.
            holder.bleInstructionsLabel.visibility = View.GONE
        }

        if (isFullBind || payloads.contains(BLE_STATE_PAYLOAD)) {
            // Only a BluetoothStateUpdate, the type updateYaleBleState stores, is applied; any
            // other session value leaves the card's BLE display as it was.
            if (smartLock.session is BluetoothResult.BluetoothStateUpdate) {
                holder.applyBleState(smartLock.session as BluetoothResult.BluetoothStateUpdate)
            }
        }
        if (isFullBind || payloads.contains(ACCESS_STATE_PAYLOAD)) {
            holder.accessPointSwipe.applyState(smartLock.accessState)
        }

        holder.accessPointSwipe.accessPanelListener = object :
            AccessPointSwipeView.AccessPanelListener {
            override fun onCancel() {
                invokeCallback()
                viewModel.setUnlockAvailable(false)
                // Yale unlocks go to openYaleLock, again with the position read at swipe time.
                viewModel.openYaleLock(holder.bindingAdapterPosition, smartLock)
            }

            override fun onReset() {
                smartLock.accessState = AccessState.Idle(position)
                holder.accessPointSwipe.applyState(smartLock.accessState)
                viewModel.setUnlockAvailable(true)
            }

            override fun onProgress(progress: Int) {
                holder.accessPointSwipe.binding.countDownTimerView.text = progress.toString()
            }
        }
        holder.bindSmartLock(smartLock = smartLock)
        holder.observeToggle(enabledLiveData, activity as LifecycleOwner)
    }

    /**
     * Builds the store for the saved row order; the lazy delegate calls this at most once.
     */
    private fun createBleModel(): PanelOrderStore {
        return PanelOrderStore()
    }

    /**
     * View types 0 to 6 each inflate a card binding, and anything else throws. Types 4, 5 and 6
     * share SmartLockCardBinding but get different holder classes, which the brand binders cast
     * to. Every holder receives the shared itemTouchHelper.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessItemViewHolder {
        return when (viewType) {
            0 -> {
                val binding = AccessPointCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                AccessPointViewHolder(binding = binding, dragDropHelper = itemTouchHelper)
            }

            1 -> {
                val binding = SaltoAccessCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SaltoKsCardViewHolder(saltoAcccessCardBinding = binding, dragDropHelper = itemTouchHelper)
            }

            2 -> {
                val binding = RemoteLockCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                RemoteLockViewHolder(binding = binding, dragDropHelper = itemTouchHelper)
            }

            3 -> {
                val binding = ElevatorItemCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ElevatorViewHolder(binding, dragDropHelper = itemTouchHelper)
            }

            4 -> {
                val binding = SmartLockCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SmartLockCardViewHolder(binding, dragDropHelper = itemTouchHelper)
            }

            5 -> {
                val binding = SmartLockCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                YaleViewHolder(binding, dragDropHelper = itemTouchHelper)
            }

            6 -> {
                val binding = SmartLockCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                KwiksetViewHolder(binding, dragDropHelper = itemTouchHelper)
            }

            else -> throw ClassNotFoundException("You tried to inflate an unknown access item in this list.")
        }
    }

    /**
     * The holder's own recycle step runs after RecyclerView's default handling.
     */
    override fun onViewRecycled(holder: AccessItemViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * Computes the DiffUtil diff synchronously on the calling thread, then dispatches the updates
     * to this adapter.
     */
    fun submitList(listOfAccessItems: List<AccessItem>) {
        // The old list is whatever is shown now, which may be a filtered result; the diff runs
        // from it to the new capped list.
        val oldItems = accessItems

        // Always use the full API list. Cache only controls the ORDER of
        // items, never which devices are included.
        val reconciledItems = reconcileWithCache(listOfAccessItems)

        // Cap the number of items displayed.
        val cappedItems = reconciledItems.take(MAX_LIST_SIZE).toMutableList()

        // Preserve in-progress access states from the previous list
        if (oldItems.isNotEmpty()) {
            // Old states are keyed by ID; for a repeated ID, associateBy keeps the last one.
            // Example: if item D held a non-Idle state in the old list, its fresh copy from the
            // API takes that state over.
            val oldStateMap = oldItems.associateBy({ it.id }, { it.accessState })
            for (item in cappedItems) {
                val preservedState = oldStateMap[item.id]
                // Idle old states are not copied, so the new item keeps the state it arrived with.
                if (preservedState != null && preservedState !is AccessState.Idle) {
                    item.accessState = preservedState
                    AppLogger.getCoreLogger()
                        .debug(
                            logTag,
                            "Preserved access state ${preservedState::class.simpleName} for item ${item.id}"
                        )
                }
            }
        }

        // The diff is computed before accessItems is swapped and dispatched after, because
        // dispatching triggers binds that index into accessItems. Example: 55 reconciled items
        // show 40 rows, while all 55 stay in fullItemList.
        val diffResult = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, cappedItems))
        accessItems = cappedItems
        // Store the full (uncapped) list so filtering sees all devices.
        fullItemList = reconciledItems
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * The three parameters are untyped; the adapter only stores the lambda and passes it to
     * holders.
     */
    fun setHolderBinder(holderBinder: (holderView: Any?, item: Any?, position: Any?) -> Unit) {
        this.holderBinder = holderBinder
    }

    fun setUpdateCallback(updateCallback: () -> Unit) {
        this.updateCallback = updateCallback
    }

    /**
     * Only a real change notifies observers; a change to false also writes the order.
     */
    fun setEnabled(value: Boolean) {
        if (enabledLiveData.value != value) {
            enabledLiveData.value = value
            if (value == false) {
                // Persist current item order
                val store = panelOrderStore
                // Saves what accessItems holds now: at most MAX_LIST_SIZE IDs, and only the
                // filtered rows if a filter result is showing. reconcileWithCache later places any
                // other API items after these.
                val ids = accessItems.map { it.id }
                store.saveStoredIds(ids)
            }
        }
    }

    /**
     * Example: previous {A, B} and new {B, C} send a proximity payload to access-point rows A and
     * C but not to B. Rows that are not access points are skipped.
     */
    fun setInRangeAccessPointIds(inRangeAccessPointIds: Set<String>) {
        if (this.inRangeAccessPointIds != inRangeAccessPointIds) {
            val previousInRangeAccessPointIds = this.inRangeAccessPointIds
            this.inRangeAccessPointIds = inRangeAccessPointIds

            accessItems.forEachIndexed { index, item ->
                if (item !is BmxAccessPoint) return@forEachIndexed

                val wasInRange = previousInRangeAccessPointIds.contains(item.id)
                val isInRange = inRangeAccessPointIds.contains(item.id)
                if (wasInRange != isInRange) {
                    notifyItemChanged(index, ACCESS_POINT_BLE_PROXIMITY_PAYLOAD)
                }
            }
        }
    }

    /**
     * Every row gets a BLE payload whatever its type, and the payload overload of onBindViewHolder
     * then picks a partial or full rebind.
     */
    fun setBleState(value: BleState) {
        if (bleState != value) {
            bleState = value
            for (i in accessItems.indices) {
                notifyItemChanged(i, BLE_STATE_PAYLOAD)
            }
        }
    }

    /**
     * Sets the UI state of the Sollavia "tap to unlock" row and rebinds the whole list.
     *
     * @param state current state representing whether Sollavia tap-to-unlock is being set up, needs to be enabled,
     * or ready and should be reflected in the UI row under the smart lock.
     */
    fun setTapToUnlockState(state: SollaviaTapToUnlockRowState) {
        // A full rebind is needed because the Sollavia row is drawn only on full binds, and
        // payload binds would not show the new state.
        tapToUnlockState = state
        // No payload is sent, so every row runs its full bind.
        notifyDataSetChanged()
    }

    /**
     * Example: moving 1 to 3 in [a, b, c, d] swaps (1,2) then (2,3), giving [a, c, d, b]. The new
     * order lives only in accessItems until setEnabled(false) saves it. An out-of-range index
     * returns false without notifyItemMoved.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        try {
            if (fromPosition < toPosition) {
                for (i in fromPosition..<toPosition) {
                    Collections.swap(accessItems, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(accessItems, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
        } catch (e: IndexOutOfBoundsException) {
            return false
        }
        return true
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Matching ignores case, so "LOBBY" and "lobby" both match a device named "Main
                // Lobby".
                val query = constraint?.toString()?.lowercase(Locale.ROOT) ?: ""
                val filteredList = if (query.isEmpty()) {
                    // No query: return the full list, up to the cap.
                    fullItemList.take(MAX_LIST_SIZE)
                } else {
                    // Only BmxDevice items with a non-empty name can match, so other items drop
                    // out whenever a query is set.
                    fullItemList
                        .filterIsInstance<BmxDevice>()
                        .filter { !it.name.isNullOrEmpty() && it.name!!.contains(query, ignoreCase = true) }
                        .take(MAX_LIST_SIZE)
                }
                val results = FilterResults()
                results.values = filteredList
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                @Suppress("UNCHECKED_CAST")
                val filtered = (results?.values as? List<AccessItem>)?.toMutableList() ?: ArrayList()

                // Only set the filtered list for display.
                accessItems = filtered

                // fullItemList is untouched, so clearing the query restores up to MAX_LIST_SIZE
                // rows from it. No diff runs here, so every row rebinds.
                notifyDataSetChanged()
            }
        }
    }


    override fun getItemCount(): Int = accessItems.size

    /**
     * These numbers must match the branches of onCreateViewHolder: 0 access point, 1 Salto, 2
     * remote lock, 3 elevator, 4 Sollavia or other smart lock, 5 Yale, 6 Lorneno. A brand not
     * listed falls back to 4.
     */
    override fun getItemViewType(position: Int): Int {
        // Access points are checked first, then smart locks by brand, then the other types;
        // onBindViewHolder uses the same order.
        val device = accessItems[position]
        if (device is BmxAccessPoint) {
            return 0
        } else if (device is BmxSmartLock) {
            return when (device.brand) {
                DeviceBrand.SOLLAVIA -> 4
                DeviceBrand.YALE -> 5
                DeviceBrand.LORNENO -> 6
                else -> 4
            }
        } else if (device is SaltoLock) {
            return 1
        } else if (device is BmxRemoteLock) {
            return 2
        } else if (device is BmxElevator) {
            return 3
        } else {
            throw ClassNotFoundException(
                "You tried to add an unknown access item to this list."
            )
        }
    }

    /**
     * Exposes the shared helper built around AdapterItemTouchCallback(this).
     */
    fun getItemTouchHelper(): ItemTouchHelper = itemTouchHelper

    /**
     * Unset LiveData counts as disabled.
     */
    fun isEnabled(): Boolean = enabledLiveData.value ?: false

    /**
     * accessState.id is used as a row index, not an item ID. Example: with five rows, id 3 updates
     * row 3 with an access-state payload, while id 5, a negative id or null is ignored.
     */
    fun onAccessStateChange(accessState: AccessState) {
        AppLogger.getCoreLogger().debug(
            logTag, "onAccessStateChange $accessState"
        )
        val id = accessState.id
        if (id != null && id >= 0 && id < accessItems.size) {
            val accessItem = accessItems[id]
            // Stored on the item so later full binds and the carry-over in submitList see it.
            accessItem.accessState = accessState
            notifyItemChanged(id, ACCESS_STATE_PAYLOAD)
        }
    }

    /**
     * Sets the drag callback on every full bind, then dispatches by item type.
     */
    override fun onBindViewHolder(holder: AccessItemViewHolder, position: Int) {
        holder.dragCallback = holderBinder

        val accessItem = accessItems[position]
        if (accessItem is BmxAccessPoint) {
            bindAccessPoint(holder, position)
        } else if (accessItem is BmxSmartLock) {
            bindSmartLock(holder, position)
        } else if (accessItem is SaltoLock) {
            bindElsaNix(holder)
        } else if (accessItem is BmxRemoteLock) {
            bindRemoteLock(holder, position)
        } else if (accessItem is BmxElevator) {
            bindElevator(holder, position)
        } else {
            throw ClassNotFoundException(
                "This class still wasn't found, and it's amazing you didn't hit the first two exceptions."
            )
        }
    }


    /**
     * Branches are checked top to bottom and the first match wins. A proximity payload on an
     * access point redraws only its BLE icon, and a BLE payload rebinds the whole access point.
     * Any payload on a smart lock goes to its brand binder with the payloads. Everything else,
     * including empty payloads and all other card types, takes the full bind. Example: an
     * access-state payload on an elevator row rebinds the whole elevator card.
     */
    override fun onBindViewHolder(
        holder: AccessItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = accessItems[position]
        val isAccessPoint = item is BmxAccessPoint
        val isSmartLock = item is BmxSmartLock

        when {
            isAccessPoint && payloads.contains(ACCESS_POINT_BLE_PROXIMITY_PAYLOAD) -> {
                bindProximity(holder as AccessPointViewHolder, item as BmxAccessPoint)
            }
            isAccessPoint && payloads.contains(BLE_STATE_PAYLOAD) ->
                bindAccessPoint(holder, position)
            isSmartLock && payloads.isNotEmpty() -> bindSmartLock(holder, position, payloads)
            else -> onBindViewHolder(holder, position)
        }
    }

    /**
     * itemId is treated as a row index, and out-of-range values are logged and dropped. The cast
     * assumes the row at that index is a smart lock.
     */
    fun updateYaleBleState(yaleBleViewState: BluetoothResult.BluetoothStateUpdate) {
        val itemId = yaleBleViewState.yaleLockBleStatus.itemId
        if (itemId < 0 || itemId >= accessItems.size) {
            Logger.debug(
                logTag,
                "Invalid itemId: ${itemId} for accessItemsList of size: ${accessItems.size}"
            )
            return
        }

        val smartLock = accessItems[itemId] as BmxSmartLock
        // Stored on the item so that bindYale applies it when the BLE payload bind runs.
        smartLock.session = yaleBleViewState
        notifyItemChanged(itemId, BLE_STATE_PAYLOAD)
    }

    /**
     * The DiffUtil callback submitList uses between the shown list and the new capped list.
     */
    private class ItemDiffCallback(
        private val oldList: List<AccessItem>,
        private val newList: List<AccessItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Identity is by id, so a device whose details changed keeps its row and is updated in
            // place instead of being removed and inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Contents are compared with AccessItem's equals, whose definition decides whether a
            // changed field causes a rebind.
            return oldItem == newItem
        }
    }

    private companion object {
        /**
         * Caps the rows shown after submitList and after filtering; fullItemList itself is not
         * capped.
         */
        const val MAX_LIST_SIZE = 40
        /**
         * Payload markers are matched by value through payloads.contains. RecyclerView can pass
         * several in one list when changes pile up before a bind.
         */
        const val ACCESS_STATE_PAYLOAD = "ACCESS_STATE_UPDATED"
        const val BLE_STATE_PAYLOAD = "BLE_STATE_UPDATED"
        const val ACCESS_POINT_BLE_PROXIMITY_PAYLOAD = "ACCESS_POINT_BLE_PROXIMITY_UPDATED"
    }

}
