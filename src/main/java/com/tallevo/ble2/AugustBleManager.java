/*
 * Abstracts the Bluetooth radio and one GATT link. connect takes the address, the services to use,
 * and callbacks for the link's outcome and for data the device pushes; read, write and setMtu each
 * report through a callback of their own.
 */
package com.tallevo.ble2;

import com.tallevo.ble.AugustBleScanner;
import com.tallevo.ble2.callbacks.ConnectCallback;
import com.tallevo.ble2.callbacks.DataCallback;
import com.tallevo.ble2.callbacks.MtuCallback;
import com.tallevo.ble2.callbacks.ReadCallback;
import com.tallevo.ble2.callbacks.WriteCallback;

/**
 * The Bluetooth radio and the one GATT connection that {@link AugustBluetoothManager} drives.
 */
public interface AugustBleManager {

    enum State {
        CONNECTED,
        DISCONNECTED,
        UNKNOWN
    }

    void connect(String bluetoothAddress, ServiceUUID[] uuids, ConnectCallback connectCallback, DataCallback dataCallback);

    void disconnect();

    void enable();

    void disable();

    boolean getOn();

    State getState();

    AugustBleScanner getAugustBleScanner();

    ServiceUUID getServices();

    /**
     * Reads and writes both name their characteristic by a ServicePair from ServiceUUID.
     */
    void read(ServiceUUID.ServicePair servicePair, ReadCallback readCallback);

    void write(ServiceUUID.ServicePair characteristic, byte[] txPacket, WriteCallback writeCallback);

    void setMtu(int mtu, MtuCallback mtuCallback);
}
