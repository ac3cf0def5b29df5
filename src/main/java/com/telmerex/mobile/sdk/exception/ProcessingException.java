/*
 * Processing failure typed as a DbException subclass, so handlers that catch DbException also
 * catch it; each constructor forwards its message and/or cause unchanged.
 */
package com.telmerex.mobile.sdk.exception;

import com.telmerex.mobile.sdk.db.DbException;

public class ProcessingException extends DbException {


    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }
}
