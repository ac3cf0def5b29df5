package com.telmerex.mobile.sdk.crypto;

/**
 * Exception class built from a message or a cause.
 */
public class CryptoParameterException
    extends CryptoException2
{
    /**
     * Class constructor.
     *
     * @param message Message to associated with exception.
     */
    public CryptoParameterException(String message)
    {
        // Subclass of CryptoException2, so a catch of the base type also catches this.
        super(message);
    }

    /**
     * Class constructor.
     *
     * @param cause Cause of the exception.
     */
    public CryptoParameterException(Throwable cause)
    {
        super(cause);
    }
}
