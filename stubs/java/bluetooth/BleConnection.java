package bluetooth;

import session.BleSession;

/**
 * Stand-in for the Telmerex mobile SDK's BLE connection (an internal type of its core):
 * the GATT link that ble3.DeviceConnector drives; the SDK core implements it.
 */
public interface BleConnection {
    void setCallback(BleConnectionCallback callback);

    /** Closes the session's link; true where it was open. */
    boolean close(BleSession session);

    boolean isConnected(BleSession session);
}
