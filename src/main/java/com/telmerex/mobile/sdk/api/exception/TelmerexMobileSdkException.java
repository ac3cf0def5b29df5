/*
 * A checked exception that carries a TelmerexMobileSdkErrorReason. Its message is a fixed prefix
 * plus the reason's string form, and the reason stays readable in a public field.
 */
package com.telmerex.mobile.sdk.api.exception;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkErrorReason;

public class TelmerexMobileSdkException extends Exception {

    public TelmerexMobileSdkException(TelmerexMobileSdkErrorReason reason) {
        super("TELMEREX Mobile Sdk Exception: " + reason);
        this.reason = reason;
    }

    /**
     * Contains error cause
     */
    public TelmerexMobileSdkErrorReason reason;
}
