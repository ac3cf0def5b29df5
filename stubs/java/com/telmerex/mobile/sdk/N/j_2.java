package com.telmerex.mobile.sdk.N;

import com.telmerex.mobile.sdk.E.h_2;

/**
 * Stand-in for the Telmerex mobile SDK's radio interface (plugin) exception (an internal class of
 * its core): the failure of an interface's activation or file access, as
 * app.ble3.InterfaceController and app.nfc.FileOperations throw it; b() is its code, a() its
 * reason.
 */
public class j_2 extends Exception {
    private final h_2 code;
    private final String reason;

    public j_2(h_2 code) {
        this(code, "");
    }

    public j_2(h_2 code, String reason) {
        super(code + ": " + reason);
        this.code = code;
        this.reason = reason;
    }

    public String a() {
        return reason;
    }

    public h_2 b() {
        return code;
    }
}
