package com.telmerex.mobile.sdk.x;

/**
 * Stand-in for the Telmerex mobile SDK's crypto exception (an internal class of its core):
 * a checked exception from a message, a cause or both, as telmerex.crypto.AesCrypto
 * throws it.
 */
public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }

    public c_2(String message, Throwable cause) {
        super(message, cause);
    }

    public c_2(Throwable cause) {
        super(cause);
    }
}
