/*
 * Keeps a list of scanned devices unique by address, replacing an entry when the same address is
 * seen again, and picks the one with the lowest path loss as nearest.
 */
package com.oblevex.justinmobile.obscured

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

internal open class DeviceListAdapter : BaseAdapter() {

    private val devices = ArrayList<ScannedDevice>()

    open fun clear() {
        devices.clear()
    }

    /**
     * Searches from the end; a match is replaced in place, keeping list order, otherwise the
     * device is appended.
     */
    open fun addOrUpdateDevice(device: ScannedDevice) {
        var matchingIndex = -1
        for (i in devices.indices.reversed()) {
            if (devices[i].address == device.address) {
                matchingIndex = i
                break
            }
        }

        if (matchingIndex >= 0) {
            devices[matchingIndex] = device
        } else {
            devices.add(device)
        }
    }

    /**
     * Null when the list is empty.
     */
    open val nearestDevice: ScannedDevice?
        get() = devices.minByOrNull(ScannedDevice::pathLoss)

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Any {
        return devices[position]
    }

    override fun getItemId(position: Int): Long {
        return devices[position].pathLoss.toLong()
    }

    override fun getView(position: Int, view: View, viewGroup: ViewGroup): View? {
        return null
    }
}
