package com.telmerex.mobile.sdk.nfc;

/**
 * toString returns display text, so use name() where valueOf must read the value back.
 */
public enum NfcAdapterState
{
    NfcAdapterStateOff(0x0),
    NfcAdapterStateOn(0x1);

    private int status;

    /**
     * Class constructor.
     *
     * @param status Represents the status of an enumeration type.
     */
    NfcAdapterState(int status)
    {
        this.status = status;
    }

    /**
     * Method converts the enumeration literal into a string.
     *
     * @return Returns a string representation of a NFC adapter state.
     */
    @Override
    public String toString()
    {
        // A constant added without a case here prints "Unknown State".
        switch(status)
        {
            case 0x0:
            {
                return "Nfc Adapter State Off";
            }
            case 0x1:
            {
                return "Nfc Adapter State On";
            }
            default:
            {
                return "Unknown State";
            }
        }
    }
}
