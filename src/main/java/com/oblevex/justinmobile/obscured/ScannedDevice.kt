/*
 * Wraps a scanned BluetoothDevice with its path-loss value and optional advertisement frame; a
 * null name or address reads as an empty string.
 */
package com.oblevex.justinmobile.obscured

import android.bluetooth.BluetoothDevice

open class ScannedDevice(private val device: BluetoothDevice, private val pathLossValue: Int, private val advertisement: ResponseFrame?) {
    open val address: String
        get() = device.address ?: ""

    open val name: String
        get() = device.name ?: ""

    open val pathLoss: Int
        get() = pathLossValue

    open fun isConnectable(): Boolean {
        return advertisement?.hasValidHeader() == true
    }

    open fun isUsable(): Boolean {
        // The device is unusable only when the frame has a valid header and either its command is
        // neither 1 nor 2 or its status flag is clear. With no frame it counts as usable.
        advertisement?.takeIf { it.hasValidHeader() && ((it.getCommand() != 1.toByte() && it.getCommand() != 2.toByte()) || !it.getStatus().isFlagSet)}?.let {
            return false
        }
        return true
    }
}
