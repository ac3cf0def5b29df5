package com.telmerex.mobile.sdk.nfc;

/**
 * Used to represent a NFC error condition.
 */
public class NfcException
    extends Exception
{
    /**
     * Class constructor.
     *
     * @param message Message associated with exception.
     */
    public NfcException(String message)
    {
        // The message-only constructor leaves the cause null.
        super(message);
    }

    /**
     * Class constructor.
     *
     * @param message Message associated with exception.
     * @param cause The cause of the exception.
     */
    public NfcException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Class constructor.
     *
     * @param cause Exception causing exception.
     */
    public NfcException(Throwable cause)
    {
        // The message is the cause's toString(), or null when the cause is null.
        super(cause);
    }
}
