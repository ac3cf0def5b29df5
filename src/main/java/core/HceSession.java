/*
 * Holds one HCE service session: a serial number and an addressing mode fixed at construction,
 * plus a mutable service state that starts at ServiceStateInit. buildAid turns the serial and mode
 * into a hex string through HceUtil. Callers set the state through setState, and the boolean
 * helpers classify the current state.
 */
package core;

import com.telmerex.mobile.sdk.hce.HceServiceState;
import com.telmerex.mobile.sdk.hce.HceWrappedException;
import com.telmerex.mobile.sdk.plugin.AddressingMode2;

public class HceSession {

    private long serial;
    private AddressingMode2 mode;
    private HceServiceState state;

    private boolean stateChanged;


    public HceSession(long serial, AddressingMode2 mode) {

        this.serial = serial;
        this.mode = mode;
        this.state = HceServiceState.ServiceStateInit;

        this.stateChanged = false;
    }


    /**
     * Builds a 32-hex-digit string from a fixed 14-digit header, 8 digits for the low 32 bits of
     * serial, 2 for the mode flag and 8 zeros. For example, serial 1 in MobileAppIdMode gives the
     * header, then "00000001", "01", "00000000". A null mode throws NullPointerException from the
     * switch, outside the try, so it is not wrapped.
     */
    public String buildAid() throws HceWrappedException {

        int modeFlag = 0;
        switch (mode) {
            case MobileAppIdMode:
                modeFlag = 1;
                break;
        }

        try {

            String header = "A0000003570007";

            byte[] serialBytes = HceUtil.longToBytes(serial);
            String serialHex = HceUtil.bytesToHex(serialBytes);

            String mobileAppFlag = HceUtil.toHex((byte) modeFlag);

            return header + serialHex + mobileAppFlag + "00000000";

        } catch(Exception e) {

            throw new HceWrappedException(e);
        }
    }


    public void setState(HceServiceState newState) {

        if (this.state != newState) {

            this.stateChanged = true;
        }

        this.state = newState;
    }


    public long getSerial() {
        return serial;
    }


    public AddressingMode2 getMode() {
        return mode;
    }


    public HceServiceState getState() {
        return state;
    }


    public boolean isEnabled() {

        return state == HceServiceState.ServiceStateEnabled;
    }


    /**
     * True for both busy states, enabled or disabled; the two methods below tell them apart.
     */
    public boolean isBusy() {

        return (state == HceServiceState.ServiceStateDisabled_HCE_busy ||
                state == HceServiceState.ServiceStateEnabled_HCE_busy);
    }


    public boolean isNotReady() {

        return (state == HceServiceState.ServiceStateEnabled_HCE_not_ready);
    }


    public boolean isDisabledBusy() {

        return (state == HceServiceState.ServiceStateDisabled_HCE_busy);
    }


    public boolean isEnabledBusy() {

        return (state == HceServiceState.ServiceStateEnabled_HCE_busy);
    }

}
