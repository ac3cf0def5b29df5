package com.telmerex.mobile.sdk.X;

/**
 * Stand-in for the Telmerex mobile SDK's TLV stream exception (an internal class of its core):
 * a checked exception from a message or a cause, as app.ble3.TlvStream throws it.
 */
public class f_2 extends Exception {
    public f_2(String message) {
        super(message);
    }

    public f_2(Throwable cause) {
        super(cause);
    }
}
