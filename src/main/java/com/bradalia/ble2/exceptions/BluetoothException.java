/*
 * Checked exception for Bluetooth failures, with an optional printf-style message.
 */
package com.bradalia.ble2.exceptions;

public class BluetoothException extends Exception {
    private static final long serialVersionUID = 1;

    public BluetoothException(String message) {
        super(message);
    }

    /**
     * A stray % in message makes String.format throw.
     */
    public BluetoothException(String message, Object... args) {
        super(String.format(message, args));
    }
}
