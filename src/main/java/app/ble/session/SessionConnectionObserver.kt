/*
 * Reacts to connection events for a secure session, and only a disconnect acts, by putting the
 * session's secure channel back to Idle and clearing its lock-time flag.
 */
package app.ble.session

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.observer.ConnectionObserver
import logging.Logger2

class SessionConnectionObserver(private val session: SecureBlePeripheral) : ConnectionObserver {

    /**
     * Connecting, connected, failed, ready and disconnecting events leave the session unchanged,
     * so its state holds until the next disconnect.
     */
    override fun onDeviceConnecting(device: BluetoothDevice) {}

    override fun onDeviceConnected(device: BluetoothDevice) {

    }

    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {}
    override fun onDeviceReady(device: BluetoothDevice) {}
    override fun onDeviceDisconnecting(device: BluetoothDevice) {}
    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        // Any disconnect drops the secure channel state back to unknown and the lock time to unset.
        session.secureChannelState = Idle
        session.lockTimeSet = false
        Logger2.w("onDeviceDisconnected -> openSecureChannelState: Unknown, isSetLockTime: false")
    }

}
