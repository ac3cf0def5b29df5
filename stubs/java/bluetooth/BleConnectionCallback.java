package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the Telmerex mobile SDK's BLE connection callback (an internal type of its core):
 * what a BleConnection reports of a device's link.
 */
public interface BleConnectionCallback {
    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);
}
