/*
 * Relays connection events for one GattOperation to its optional connectionObserver, logging each
 * event with the operation's name except the ready event. On a disconnect or a failed connect, the
 * BLE manager is closed before the observer hears of it. Only a disconnect also resets the
 * operation's lock, after the observer returns.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.observer.ConnectionObserver
import logging.Logger2

internal class ConnectionEventForwarder(private val connection: GattOperation) :
    ConnectionObserver {

    override fun onDeviceConnected(device: BluetoothDevice) {
        Logger2.debug("onDeviceConnected(): '${connection.name}' BondState ${device.bondState}")
        connection.connectionObserver?.onDeviceConnected(device)
    }

    override fun onDeviceConnecting(device: BluetoothDevice) {
        Logger2.debug("onDeviceConnecting '${connection.name}'")
        connection.connectionObserver?.onDeviceConnecting(device)
    }

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        Logger2.debug("onDeviceDisconnected '${connection.name}' - MAC: ${device.address} reason = $reason")
        // Closed before forwarding, so an observer that reacts by reconnecting or queueing
        // requests sees a closed manager.
        connection.bleManager.close()
        connection.connectionObserver?.onDeviceDisconnected(device, reason)
        connection.lock.reset()
    }

    override fun onDeviceDisconnecting(device: BluetoothDevice) {
        Logger2.debug("onDeviceDisconnecting '${connection.name}'")
        connection.connectionObserver?.onDeviceDisconnecting(device)
    }

    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
        Logger2.debug("onDeviceFailedToConnect '${connection.name}'")
        connection.bleManager.close()
        connection.connectionObserver?.onDeviceFailedToConnect(device, reason)
    }

    override fun onDeviceReady(device: BluetoothDevice) {
        connection.connectionObserver?.onDeviceReady(device)
    }
}
