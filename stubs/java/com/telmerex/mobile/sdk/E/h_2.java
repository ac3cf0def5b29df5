package com.telmerex.mobile.sdk.E;

/**
 * Stand-in for the Telmerex mobile SDK's plugin error codes (an internal type of its core):
 * the codes that a plugin error's status carries, as sdk.impl.SdkStatusMapper reads
 * them, and that the radio interfaces (app.ble3, app.nfc) fail with; a(code) is the code's constant (GENERAL_ERROR for an unknown one).
 */
public enum h_2 {
    GENERAL_ERROR(0),
    CONNECTION_FAILED_TIMEOUT(1),
    INTERFACE_OVERLOAD(2),
    CONNECTION_FAILED_ABORTED_BY_APP(3),
    FILE_NOT_FOUND(4),
    LC_MESSAGE_QUEUE_FULL(5),
    LC_SERVICE0_QUEUE_FULL(6),
    ACTIVATE_INTERFACE_ERROR(7),
    DEACTIVATE_INTERFACE_ERROR(8);

    private final int code;

    h_2(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }

    public static h_2 a(int code) {
        for (h_2 value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return GENERAL_ERROR;
    }
}
