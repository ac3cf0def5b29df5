package com.telmerex.mobile.sdk.N;

import com.telmerex.mobile.sdk.E.h_2;

/**
 * Stand-in for the Telmerex mobile SDK's interface session failure (an internal class of its core):
 * data that an interface session (app.nfc.InterfaceSession) can't take;
 * a() is its code.
 */
public class b_2 extends Exception {
    private final h_2 code;

    public b_2(h_2 code, String message) {
        super(message);
        this.code = code;
    }

    public h_2 a() {
        return code;
    }
}
