/*
 * Keeps a shared device list, set through updateDevices, and builds a multi-choice door selection
 * dialog over it, with a select-all checkbox in a custom title. It also splits devices into legacy
 * door resources and access points. The list starts empty, so updateDevices has to run before
 * showDoorSelectionDialog for the dialog to show any rows. Inside one dialog, the row listener,
 * the select-all listener and the confirm handler all read the same devices list by index, and the
 * first two also share one checkedItems array. Checking a remote lock at the unit's doors first
 * asks for confirmation in a second dialog.
 */
package com.elnorel.elnorel.legacy.keys.generatekey

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Device
import com.elnorel.elnorel.api.RemoteLock
import com.elnorel.elnorel.model.dto.SmartLock
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.model.AccessPoints
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.utils.Logger2
import moe.banana.jsonapi2.Resource

object Util {
    // The filtered devices of the selected unit are computed but not used; the list starts empty
    private var devices: List<BmxDevice> = run {
        User.getSelectedUnit()?.getDevices()?.filter {
            !(it is RemoteLock && it.isUnitDoor && it.isRemoteLockVkEnabled == false)
        } ?: ArrayList<Device>()
        emptyList()
    }

    // region Devices

    fun toResourceIdentifiers(bmxDevices: List<BmxDevice>): Pair<List<Resource>, List<Device>> {
        // Door locks go into the first list and access points into the second; devices of any
        // other type, or with a null legacy id, are left out of both.
        val doors = ArrayList<Resource>()
        val aps = ArrayList<Device>()
        for (device in bmxDevices) {
            when (device) {
                is BmxAccessPoint -> device.legacyId?.apply legacyId@{
                    Logger2.log("Found BmxAccessPoint, id $this")
                    // The labelled this is the device's legacyId, because the inner apply rebinds
                    // this to the new AccessPoints.
                    val bmxAccessPointDevice = AccessPoints().apply { id = this@legacyId }
                    aps.add(bmxAccessPointDevice)
                }
                is BmxRemoteLock -> device.legacyDeviceId?.toInt()?.apply index@{
                    Logger2.log("Found BmxRemoteLockDevice, id $this")
                    // The id is the legacyDeviceId converted to Int and then written back as a
                    // string.
                    val bmxRemoteLockDevice = RemoteLock().apply { id = this@index.toString() }
                    doors.add(bmxRemoteLockDevice)
                }
                is BmxSmartLock -> device.legacyDeviceId?.toInt()?.apply deviceId@{
                    Logger2.log("Found BmxSmartLockDevice, id $this")
                    val bmxSmartLockDevice = SmartLock().apply { id = this@deviceId.toString() }
                    doors.add(bmxSmartLockDevice)
                }
                else -> Logger2.log("Unsupported device type, continue")
            }
        }
        return Pair(doors, aps)
    }

    /**
     * Returns the dialog without showing it; callback gets the chosen devices only when the
     * confirm button is pressed.
     */
    fun showDoorSelectionDialog(
        context: Context,
        alreadySelectedDevices: List<BmxDevice>?,
        callback: (List<BmxDevice>) -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(context).apply {
            setTitle(R.string.activity_generate_select_doors)
        }

        // The custom title carries the select-all checkbox and replaces the builder's plain title.
        val customTitle = LayoutInflater
            .from(context)
            .inflate(R.layout.title_checkable, null).apply {
                findViewById<TextView>(R.id.title)?.apply { setText(R.string.activity_generate_select_doors) }
                findViewById<TextView>(R.id.check_title)?.apply { setText(R.string.activity_generate_select_all) }
            }

        val selectAllCheckbox = customTitle.findViewById<CheckBox>(R.id.checkBox)

        builder.setCustomTitle(customTitle)

        val checkedItems: BooleanArray;
        // Row positions, checkedItems indices and devices indices all line up, so one index
        // addresses the same door everywhere.
        val listItems: Array<String?> = devices.map { it.name }.toTypedArray()
        // Only the counts are compared: with 3 devices and any 3 previously selected, every row
        // starts checked.
        if (alreadySelectedDevices == null || devices.size == alreadySelectedDevices.size) {
            checkedItems = BooleanArray(devices.size) { true }
            // This runs before the change listener is attached, so it never triggers
            // onSelectAllCheckedChanged; with zero devices, all on an empty array is true.
            selectAllCheckbox.setChecked(checkedItems.all { it })
        } else {
            // Rows are checked when the device is contained in the earlier selection, so an empty
            // selection leaves every row unchecked; the select-all box keeps its layout default
            // here.
            checkedItems = BooleanArray(listItems.size)
            if (alreadySelectedDevices.isNotEmpty()) {
                for (index: Int in devices.indices) {
                    checkedItems[index] = alreadySelectedDevices.contains(devices[index])
                }
            }
        }

        // The dialog writes each toggle into checkedItems before this listener runs, so the
        // recount below sees the new state.
        builder.setMultiChoiceItems(listItems, checkedItems) { dialogInterface: DialogInterface, which: Int, isChecked: Boolean ->
            // If a checkbox was checked by the user, show confirmation dialog
            if (isChecked && requiresDoorConfirmation(devices[which])) {
                // The answer arrives later, after the recount below has already run; a refusal
                // unchecks the row in both the view and the array and then recounts select-all.
                showConfirmationDialog(context) { confirmed: Boolean ->
                    if (!confirmed) {
                        (dialogInterface as? AlertDialog)?.listView?.setItemChecked(which, false)
                        checkedItems[which] = false
                        selectAllCheckbox.setChecked(checkedItems.all { it })
                    }
                }
            }

            selectAllCheckbox.setChecked(checkedItems.all { it })
        }

        // With fewer than two doors the select-all box is hidden, but its checked state is still
        // read on confirm.
        if (devices.size < 2) {
            customTitle.findViewById<TextView>(R.id.check_title)?.visibility = View.GONE
            selectAllCheckbox?.visibility = View.GONE
        }

        builder.setPositiveButton(R.string.activity_generate_confirm) { dialogInterface: DialogInterface, i: Int -> onConfirmClicked(selectAllCheckbox, callback, dialogInterface, i) }
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface: DialogInterface, i: Int -> onCancelClicked(dialogInterface, i) }

        val dialog = builder.create()

        // Attached after create because the handler needs the dialog's list view.
        selectAllCheckbox?.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            onSelectAllCheckedChanged(dialog, context, checkedItems, selectAllCheckbox, compoundButton, isChecked)
        }

        return dialog
    }

    fun updateDevices(bmxDevices: List<BmxDevice>) {
        devices = bmxDevices
    }

    // endregion

    // region Event Handlers

    private fun onSelectAllCheckedChanged(
        dialog: AlertDialog?,
        context: Context,
        checkedItems: BooleanArray,
        selectAllCheckbox: CheckBox,
        compoundButton: CompoundButton,
        isChecked: Boolean
    ) {
        // Only update the list items if checked or unchecked by the user, not in the listener
        if (!compoundButton.isPressed) {
            // setChecked calls at 105, 110 and 163 also reach here; for example, unchecking one
            // row sets select-all to false, and without this return every row would then be
            // cleared.
            return
        }

        dialog?.apply {
            // If the select all checkbox was checked by the user, show confirmation dialog
            if (isChecked && devices.any { requiresDoorConfirmation(it) }) {
                showConfirmationDialog(context) { confirmed: Boolean ->
                    if (confirmed) {
                        updateDoorListChecks(
                            listView,
                            devices,
                            checkedItems,
                            true
                        )
                    } else {
                        // Not pressed, so this call returns early at the guard and leaves the rows
                        // as they are.
                        selectAllCheckbox.setChecked(false)
                    }
                }
            } else {
                updateDoorListChecks(listView, devices, checkedItems, isChecked)
            }
        }
    }

    private fun onConfirmClicked(
        selectAllCheckbox: CheckBox,
        callback: (List<BmxDevice>) -> Unit,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        // When select-all is checked, the whole list is returned whatever the rows show; otherwise
        // the checked rows are read back from the list view by index.
        val selectedItems = mutableListOf<BmxDevice>()

        // If the select all checkbox was checked /checked all => mark all items devices as selected
        if (selectAllCheckbox.isChecked) {
            selectedItems.addAll(devices)
        } else {
            // otherwise mark only checked devices as selected
            val listView = (dialogInterface as AlertDialog?)?.listView
            for (index: Int in devices.indices) {
                if (listView?.isItemChecked(index) == true) {
                    selectedItems.add(devices[index])
                }
            }
        }

        // The callback runs before the dialog closes.
        callback(selectedItems)
        dialogInterface.dismiss()
    }

    private fun onCancelClicked(
        dialogInterface: DialogInterface,
        i: Int
    ) {
        dialogInterface.dismiss()
    }

    // endregion

    // region Door confirmation

    /**
     * A remote lock at the unit's doors opens the unit itself, so giving a key to it is confirmed
     * first.
     */
    private fun requiresDoorConfirmation(device: BmxDevice): Boolean = device is BmxRemoteLock && device.isAtUnitDoors

    /**
     * onResult gets true only for the grant button; deny, back or an outside tap give false, and
     * callers act only inside that callback.
     */
    private fun showConfirmationDialog(context: Context, onResult: (Boolean) -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(R.string.vk_fragment_confirm_vk_creation)
            .setPositiveButton(R.string.vk_fragment_confirm_vk_grant) { _, _ -> onResult(true) }
            .setNegativeButton(R.string.vk_fragment_confirm_vk_deny) { _, _ -> onResult(false) }
            .setOnCancelListener { onResult(false) }
            .show()
    }

    /**
     * Checks or clears every row, in the list view and in checkedItems alike.
     */
    private fun updateDoorListChecks(listView: ListView?, devices: List<BmxDevice>, checkedItems: BooleanArray, isChecked: Boolean) {
        // The devices parameter shadows the field; checkedItems must be at least as long as
        // devices.
        for (index in devices.indices) {
            checkedItems[index] = isChecked
            listView?.setItemChecked(index, isChecked)
        }
    }

    // endregion
}
