package com.tallevo.ble2.exceptions;

import com.bradalia.ble2.exceptions.BluetoothException;

/**
 * A peripheral did not answer within the command's timeout.
 */
public class BluetoothTimeoutException extends BluetoothException {
    private static final long serialVersionUID = 1;

    public BluetoothTimeoutException(String message) {
        super(message);
    }

    public BluetoothTimeoutException(String message, Object... args) {
        super(message, args);
    }
}
