/*
 * Gives the Nordic BLE manager's connection, bonding and error callbacks a local interface type,
 * redeclaring each one without a body, so any class that implements this interface must supply
 * every callback itself rather than rely on an inherited default.
 */
package com.tallevo.ble2

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.BleManagerCallbacks

/**
 * AugustManagerCallback callback interface, we need to extend
 * the [BleManagerCallbacks] to override methods we are interested in.
 */
interface AugustManagerCallback : BleManagerCallbacks {
    @Deprecated("Deprecated in Java")
    override fun onBonded(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onBondingFailed(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onBondingRequired(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onDeviceConnected(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onDeviceConnecting(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onDeviceDisconnected(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onDeviceDisconnecting(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onDeviceNotSupported(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onDeviceReady(device: BluetoothDevice)

    /**
     * Like the others, this member has no body here, so implementers must define their own error
     * handling.
     */
    @Deprecated("Deprecated in Java")
    override fun onError(device: BluetoothDevice, message: String, errorCode: Int)

    @Deprecated("Deprecated in Java")
    override fun onLinkLossOccurred(device: BluetoothDevice)

    @Deprecated("Deprecated in Java")
    override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean)
}
