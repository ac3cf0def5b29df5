/*
 * Plain checked exception taking a message, a cause or both, passed unchanged to Exception.
 */
package com.telmerex.mobile.sdk.hce;

public class HceException extends Exception {
    public HceException(String tag) {
        super(tag);
    }

    public HceException(Throwable t) { super(t); }

    public HceException(String tag, Throwable t) { super(tag, t); }
}
