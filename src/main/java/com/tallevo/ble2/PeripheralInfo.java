package com.tallevo.ble2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the {@link PeripheralInfoCache} keeps about a lock or keypad: its id, its Bluetooth address
 * and its kind, saved between sessions as JSON.
 */
public interface PeripheralInfo {

    enum PeripheralType {
        Lock,
        Keypad
    }

    String getPeripheralId();

    PeripheralType getPeripheralType();

    String getBluetoothAddress();

    void setBluetoothAddress(String newAddress);

    JSONObject toJson() throws JSONException;
}
