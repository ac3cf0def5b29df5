package com.telmerex.mobile.sdk.crypto;

/**
 * Base exception built from a message or a cause.
 */
public class CryptoException2
    extends Exception
{
    /**
     * Class constructor.
     *
     * @param message Message to associate with exception.
     */
    public CryptoException2(String message)
    {
        super(message);
    }

    /**
     * Class constructor.
     *
     * @param cause Cause of the exception.
     */
    public CryptoException2(Throwable cause)
    {
        // With a non-null cause, the message is the cause's toString().
        super(cause);
    }
}
