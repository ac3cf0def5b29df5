package com.bradalia.ble2.exceptions;

/**
 * A message to or from a lock could not be built, sent or understood.
 */
public class BluetoothMessagingException extends BluetoothException {
    private static final long serialVersionUID = 1;

    public BluetoothMessagingException(String message) {
        super(message);
    }

    public BluetoothMessagingException(String message, Object... args) {
        super(message, args);
    }

    public BluetoothMessagingException(Throwable cause) {
        super(String.valueOf(cause));
        initCause(cause);
    }
}
