/*
 * Lets the user pick doors from the device list held in devices, which setDevices must fill before
 * buildDialog is called. Rows, checkStates entries and devices are matched by index, so the list
 * must not change while a dialog is open. Checking a door that needs permission opens a
 * confirmation, and a denial unchecks it again. The select-all box in the title is kept in step
 * with the rows. onConfirm receives the chosen devices, and splitDevices turns such a list into
 * JSON:API identifiers split into locks and access points.
 */
package keychain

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
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.dto.AccessPoints
import com.elnorel.elnorel.api.RemoteLock
import com.elnorel.elnorel.model.dto.SmartLock
import keychain.DeviceDialogs.needsPermission
import keychain.DeviceDialogs.setAllChecked
import keychain.DeviceDialogs.showPermissionDialog
import moe.banana.jsonapi2.ResourceIdentifier
import app.support.Logger2

object DeviceSelector {

    /**
     * Shared by every dialog this object builds. Row positions index into it.
     */
    private var devices: List<BmxDevice> = emptyList()


    /**
     * Returns locks first and access points second. Remote and smart locks both go into the locks
     * list, and devices without a legacy id are dropped. For example, [access point id 5, smart
     * lock id 7, remote lock with no id] gives ([SmartLock "7"], [AccessPoints 5]).
     */
    fun splitDevices(bmxDevices: List<BmxDevice>): Pair<List<ResourceIdentifier>, List<ResourceIdentifier>> {
        val locks = mutableListOf<ResourceIdentifier>()
        val accessPoints = mutableListOf<ResourceIdentifier>()
        bmxDevices.forEach { device ->
            when (device) {
                is BmxAccessPoint -> {
                    device.legacyId?.let { id ->
                        Logger2.info("Found BmxAccessPoint, id $id")
                        accessPoints.add(
                            AccessPoints().apply {
                                setId(id)
                            }
                        )
                    }
                }

                is BmxRemoteLock -> {
                    device.legacyDeviceId?.let { id ->
                        Logger2.info("Found BmxRemoteLockDevice, id $id")
                        locks.add(
                            RemoteLock().apply {
                                setId(id.toString())
                            }
                        )
                    }
                }

                is BmxSmartLock -> {
                    device.legacyDeviceId?.let { id ->
                        Logger2.info("Found BmxSmartLockDevice, id $id")
                        locks.add(
                            SmartLock().apply {
                                setId(id.toString())
                            }
                        )
                    }
                }

                else -> Logger2.info("Unsupported device type, continue")
            }
        }
        return locks to accessPoints
    }


    fun buildDialog(
        context: Context,
        current: List<BmxDevice>?,
        onConfirm: (List<BmxDevice>) -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.activity_generate_select_doors)

        val title = LayoutInflater.from(context)
            .inflate(R.layout.title_checkable, null)
        title.findViewById<TextView>(R.id.title)?.setText(R.string.activity_generate_select_doors)
        title.findViewById<TextView>(R.id.check_title)?.setText(R.string.activity_generate_select_all)
        val checkAllBox = title.findViewById<CheckBox>(R.id.checkBox)!!
        builder.setCustomTitle(title)

        val items: Array<CharSequence> = Array(devices.size) { i ->
            devices[i].name
        }

        // Store checked states
        val checkStates = BooleanArray(items.size)
        // If current is null or has as many entries as devices, every row starts checked and so
        // does the select-all box. Otherwise a row starts checked only when current contains that
        // device, which relies on equals. An empty current leaves every row unchecked.
        if (current == null || devices.size == current.size) {
            for (i in items.indices) {
                checkStates[i] = true
            }
            checkAllBox.isChecked = checkStates.all { checked -> checked }
        } else if (current.isNotEmpty()) {
            for (i in items.indices) {
                checkStates[i] = current.contains(devices[i])
            }
        }
        builder.setMultiChoiceItems(items, checkStates) { dialog: DialogInterface, which: Int, isChecked: Boolean ->
            onItemChecked(context, checkAllBox, dialog, which, isChecked, checkStates)
        }

        // With fewer than two doors, a select-all control adds nothing, so it is hidden.
        if (devices.size < 2) {
            title.findViewById<TextView>(R.id.check_title)?.visibility = View.GONE
            checkAllBox?.visibility = View.GONE
        }

        builder.setPositiveButton(R.string.activity_generate_confirm) { dialog: DialogInterface, _: Int ->
            onConfirmClicked(checkAllBox, onConfirm, dialog)
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, _: Int ->
            onCancel(dialog)
        }

        val dialog = builder.create()
        // The listener is attached after create because it needs the AlertDialog to reach its list
        // view.
        checkAllBox?.setOnCheckedChangeListener { button, isChecked ->
            onCheckAllChanged(dialog, context, checkStates, checkAllBox, button, isChecked)
        }
        return dialog
    }

    private fun onItemChecked(
        context: Context,
        checkAllBox: CheckBox,
        dialog: DialogInterface,
        which: Int,
        isChecked: Boolean,
        checkStates: BooleanArray
    ) {
        // The row is already checked at this point. The permission answer arrives later, and a
        // denial clears the row in uncheckItem. The select-all box is recomputed now from the
        // current states.
        if (isChecked && needsPermission(devices[which])) {
            showPermissionDialog(context) {
                uncheckItem(dialog, which, checkStates, checkAllBox, it)
            }
        }
        checkAllBox.isChecked = checkStates.all { checked ->
            checked
        }
    }

    private fun uncheckItem(
        dialog: DialogInterface,
        which: Int,
        checkStates: BooleanArray,
        checkAllBox: CheckBox,
        granted: Boolean
    ) {
        // Acts only on denial. A grant leaves the row checked as the user left it.
        if (!granted) {
            val dialog: AlertDialog? = dialog as? AlertDialog
            var listView: ListView? = null
            if (dialog != null) {
                listView = dialog.listView
            }
            listView?.setItemChecked(which, false)
            checkStates[which] = false
            checkAllBox.isChecked = checkStates.all { checked ->
                checked
            }
        }
    }

    private fun onConfirmClicked(
        checkAllBox: CheckBox,
        onConfirm: (List<BmxDevice>) -> Unit,
        dialog: DialogInterface
    ) {
        val selectedItems: MutableList<BmxDevice> = mutableListOf()
        // When select-all is ticked, every device is returned whatever the rows show. Otherwise
        // the result comes from the list view's checked positions, not from checkStates.
        if (checkAllBox.isChecked) {
            // Select all items if "Check All" is checked
            selectedItems.addAll(devices)
        } else {
            // Collect the items checked in the dialog's list
            val listView: AlertDialog? = dialog as AlertDialog?
            val checked = listView?.listView
            for (i in devices.indices) {
                if (checked?.isItemChecked(i) == true) {
                    selectedItems.add(devices[i])
                }
            }
        }
        // Call the callback with selected items
        onConfirm(selectedItems)
        dialog.dismiss()
    }

    private fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun onCheckAllChanged(
        dialog: AlertDialog,
        context: Context,
        checkStates: BooleanArray,
        checkAllBox: CheckBox,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Only a user press counts. Setting isChecked from code, as onItemChecked and uncheckItem
        // do, also fires this listener but must not check or clear all rows.
        if (buttonView.isPressed) {
            // Checking all asks for permission once, if any device needs it, and then returns. The
            // rows are changed later in applyCheckAll. Unchecking clears every row without asking.
            if (isChecked && devices.isNotEmpty()) {
                for (device in devices) {
                    if (needsPermission(device)) {
                        showPermissionDialog(context) {
                            applyCheckAll(dialog, checkStates, checkAllBox, it)
                        }
                        return
                    }
                }
            }
            val lv = dialog.listView
            setAllChecked(lv, devices, checkStates, isChecked)
        }
    }

    private fun applyCheckAll(
        dialog: AlertDialog,
        checkStates: BooleanArray,
        checkAllBox: CheckBox,
        granted: Boolean
    ) {
        // A grant checks every row. A denial only reverts the box, and the rows keep their earlier
        // states.
        if (granted) {
            val listView: ListView = dialog.listView
            setAllChecked(listView, devices, checkStates, true)
        } else {
            checkAllBox.isChecked = false
        }
    }

    /**
     * Must be called before buildDialog, since the item labels and initial states are built from
     * this list.
     */
    fun setDevices(bmxDevices: List<BmxDevice>) {
        this.devices = bmxDevices
    }

}
