package com.tallevo.ble2.exceptions;

/**
 * The backend server refused or failed a call that a Bluetooth operation needs.
 */
public class BackendServerException extends Exception {
    private static final long serialVersionUID = 1;

    public BackendServerException(String message) {
        super(message);
    }
}
