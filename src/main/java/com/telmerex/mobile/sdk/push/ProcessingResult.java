/*
 * Outcome of processing, with each value paired with a fixed integer code from 0 to 2.
 */
package com.telmerex.mobile.sdk.push;

public enum ProcessingResult {
    PROCESSED(0),
    IGNORED(1),
    GENERAL_ERROR(2);

    private int code;

    ProcessingResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
