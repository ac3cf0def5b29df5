/*
 * Push service type, stored with an integer code.
 */
package com.telmerex.mobile.sdk.push;

public enum PushType2 {
    UNKNOWN(0),
    FCM(2);

    private int code;

    /**
     * Maps code 2 to FCM. Code 0 and any other code, such as 1, fall back to UNKNOWN.
     */
    public static PushType2 fromCode(int code){
        switch(code){
            case 2:
                return FCM;
            case 0:
            default:
                return UNKNOWN;
        }
    }

    PushType2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
