package com.telmerex.mobile.sdk.cipher;

/**
 * Stand-in for the Telmerex mobile SDK's channel cipher failure (an internal class of its core),
 * as ChannelCipher throws it.
 */
public class CipherException extends Exception {
    public CipherException(Throwable cause) {
        super(cause);
    }
}
