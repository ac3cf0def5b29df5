package com.telmerex.mobile.sdk.crypto;

/**
 * Exception carrying a message and a cause.
 */
public class CryptoWrapperException
    extends Exception
{
    /**
     * Extends Exception directly, so a catch of CryptoException2 does not catch it.
     */
    public CryptoWrapperException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
