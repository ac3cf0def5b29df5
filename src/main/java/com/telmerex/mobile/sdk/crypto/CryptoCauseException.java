package com.telmerex.mobile.sdk.crypto;

/**
 * Exception class wrapping the cause of a failed operation.
 */
public class CryptoCauseException
    extends CryptoException2
{
    /**
     * Class constructor.
     *
     * @param cause Cause of the exception.
     */
    public CryptoCauseException(Throwable cause)
    {
        // The message is the cause's toString(), or null if the cause is null.
        super(cause);
    }
}
