package com.tallevo.ble2.exceptions;

import com.bradalia.ble2.exceptions.BluetoothException;

/**
 * The Bluetooth connection to a peripheral is missing or in the wrong state.
 */
public class BluetoothConnectionException extends BluetoothException {
    private static final long serialVersionUID = 1;

    public BluetoothConnectionException(String message) {
        super(message);
    }

    public BluetoothConnectionException(String message, Object... args) {
        super(message, args);
    }
}
