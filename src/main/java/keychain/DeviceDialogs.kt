/*
 * Shared helpers for the device-selection dialog. needsPermission marks locks that sit at unit
 * doors. showPermissionDialog asks the user to confirm and reports the answer through a Boolean
 * callback. setAllChecked keeps a list view's checked rows and a parallel BooleanArray in step.
 */
package keychain

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.ListView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock

object DeviceDialogs {

    /**
     * Shows a confirmation dialog and reports the choice through the callback. It passes true only
     * for the grant button, and false for deny or for cancel by back press or outside touch.
     */
    fun showPermissionDialog(context: Context, callback: (Boolean) -> Unit) {
        buildPermissionDialog(context, callback)
    }

    /**
     * Sets the first devices.size rows and entries to the same value. checkStates and the list
     * must have at least that many entries, otherwise indexing fails.
     */
    fun setAllChecked(
        listView: ListView,
        devices: List<BmxDevice>,
        checkStates: BooleanArray,
        checked: Boolean
    ) {
        setListChecked(listView, devices, checkStates, checked)
    }

    /**
     * True only for remote locks or smart locks flagged as at unit doors. Every other device
     * returns false.
     */
    fun needsPermission(device: BmxDevice) =
        (device is BmxRemoteLock && device.isAtUnitDoors)
                || (device is BmxSmartLock && device.atUnitDoors)

    private fun buildPermissionDialog(context: Context, callback: (Boolean) -> Unit) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.activity_check_permission_permission_title)
        builder.setMessage(R.string.vk_fragment_confirm_vk_creation)
        builder.setPositiveButton(R.string.vk_fragment_confirm_vk_grant) { dialog: DialogInterface, _: Int ->
            onGrant(callback, dialog)
        }
        builder.setNegativeButton(R.string.vk_fragment_confirm_vk_deny) { dialog: DialogInterface, _: Int ->
            onDeny(callback, dialog)
        }
        builder.setOnCancelListener { dialog: DialogInterface ->
            onPermissionCancel(
                callback,
                dialog
            )
        }
        val permissionDialog = builder.create()
        permissionDialog.show()
    }

    /**
     * The callback runs before dismissal, so it can still use the dialog it was given.
     */
    private fun onGrant(callback: (Boolean) -> Unit, dialog: DialogInterface) {
        callback(true)
        dialog.dismiss()
    }

    private fun onDeny(callback: (Boolean) -> Unit, dialog: DialogInterface) {
        callback(false)
        dialog.dismiss()
    }

    private fun onPermissionCancel(callback: (Boolean) -> Unit, dialog: DialogInterface) {
        callback(false)
    }

    private fun setListChecked(
        listView: ListView,
        devices: List<BmxDevice>,
        checkStates: BooleanArray,
        checked: Boolean
    ) {
        for (i in devices.indices) {
            listView.setItemChecked(i, checked)
            checkStates[i] = checked
        }
    }

}
