/*
 * Error value with code 5002 and a fixed message; equality goes by type, so every instance is
 * equal and hashes alike.
 */
package com.assaabloy.smartdevicekit.preset.mf.entities;

public final class DeviceKitError extends UniteDKErrorCode {
    public static final DeviceKitError INSTANCE = new DeviceKitError();

    public DeviceKitError() {
        super(5002, "Error occurs inside SmartDeviceKits", null);
    }

    public String toString() {
        return "DKError";
    }

    public int hashCode() {
        return -1321510826;
    }

    /**
     * The type check alone makes new DeviceKitError() equal to INSTANCE.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof DeviceKitError;
    }
}
