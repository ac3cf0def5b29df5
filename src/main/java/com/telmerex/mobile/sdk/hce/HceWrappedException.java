/*
 * NfcException subtype that only wraps a cause and offers no message constructor.
 */
package com.telmerex.mobile.sdk.hce;

import com.telmerex.mobile.sdk.nfc.NfcException;

public class HceWrappedException extends NfcException {
    public HceWrappedException(Throwable t) { super(t); }
}
