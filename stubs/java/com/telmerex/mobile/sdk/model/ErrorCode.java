package com.telmerex.mobile.sdk.model;

/**
 * Stand-in for the Telmerex mobile SDK's backend error codes (an internal type of its core):
 * the codes that the backend requests (http2, app.backend.sync) put in
 * a backend error's status; b() is the code, a(code) the code's constant (GENERAL_ERROR for an
 * unknown one).
 */
public enum ErrorCode {
    OK(0),
    GENERAL_ERROR(1),
    INVALID_BACKEND_PARAMETERS(2),
    INVALID_RESPONSE(3),
    HTTP_NETWORK_PROBLEM(4),
    HTTP_SSL_PROBLEM(5),
    HTTP_SSL_PINNING(6),
    HTTP_TIMEOUT(7),
    UNKNOWN_OPERATION(8);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }

    public static ErrorCode a(int code) {
        for (ErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return GENERAL_ERROR;
    }
}
