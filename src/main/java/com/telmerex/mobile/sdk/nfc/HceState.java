package com.telmerex.mobile.sdk.nfc;

/**
 * Enumeration represents the various states of host card emulation.
 */
public enum HceState
{
    HceStateUnknown(0x0),
    HceStateInit(0x1),
    HceStateInitDone(0x2),
    HceStateIdle(0x3),
    HceStateActive(0x4),
    HceStateNotActive(0x5),
    HceStateConnected(0x6),
    HceStateDisconnected(0x7),
    HceStateErrorNotSupported(0x8),
    HceStateErrorGeneral(0x9);

    /**
     * Read only by toString; there is no getter.
     */
    private int status;

    /**
     * Class constructor.
     *
     * @param status Represents the status of an enumeration type.
     */
    HceState(int status)
    {
        this.status = status;
    }

    /**
     * Method converts the enumeration literal into a string.
     *
     * @return Returns a string representation of a HCE state.
     */
    @Override
    public String toString()
    {
        // The switch is on status, not on the constant, so each new constant needs a matching case
        // here, or it prints "Unknown State".
        switch(status)
        {
            case 0x0:
            {
                return "HCE State Unknown";
            }
            case 0x1:
            {
                return "HCE State Init";
            }
            case 0x2:
            {
                return "HCE State Init Done";
            }
            case 0x3:
            {
                return "HCE State Idle";
            }
            case 0x4:
            {
                return "HCE State Active";
            }
            case 0x5:
            {
                return "HCE State not Active";
            }
            case 0x6:
            {
                return "HCE State Connected";
            }
            case 0x7:
            {
                return "HCE State Disconnected";
            }
            case 0x8:
            {
                return "HCE State Error HCE not supported";
            }
            case 0x9:
            {
                return "HCE State Error General";
            }
            // No current constant reaches this branch, since the cases cover 0x0 to 0x9.
            default:
            {
                return "Unknown State";
            }
        }
    }
}
