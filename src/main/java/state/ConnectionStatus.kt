package state

import android.bluetooth.BluetoothProfile

/**
 * Where a lock's GATT connection stands, from the BLE manager's connection state.
 */
enum class ConnectionStatus(val profileState: Int) {
    DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED),
    CONNECTING(BluetoothProfile.STATE_CONNECTING),
    CONNECTED(BluetoothProfile.STATE_CONNECTED),
    DISCONNECTING(BluetoothProfile.STATE_DISCONNECTING);

    companion object {
        fun of(profileState: Int): ConnectionStatus = entries.firstOrNull { it.profileState == profileState } ?: DISCONNECTED
    }
}
