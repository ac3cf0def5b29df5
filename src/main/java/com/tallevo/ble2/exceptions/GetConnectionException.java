package com.tallevo.ble2.exceptions;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.tallevo.ble2.AugustBluetoothManager.GetConnectionError;

/**
 * A connection to a peripheral could not be had; carries the reason.
 */
public class GetConnectionException extends BluetoothException {
    private static final long serialVersionUID = 1;

    public final GetConnectionError getConnectionError;

    public GetConnectionException(GetConnectionError getConnectionError) {
        super("Unable to get a connection: " + getConnectionError);
        this.getConnectionError = getConnectionError;
    }
}
