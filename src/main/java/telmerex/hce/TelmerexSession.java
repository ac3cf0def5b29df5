package telmerex.hce;

import com.telmerex.mobile.sdk.hce.b_2;
import com.telmerex.mobile.sdk.hce.c_2;
import com.telmerex.mobile.sdk.plugin.d;

/**
 * Holds one HCE registration: serial, addressing mode and the last state set, starting at
 * ServiceStateInit with no change recorded.
 */
public class TelmerexSession {

    private long serial;
    private d mode;
    private c_2 state;

    private boolean stateChanged;


    public TelmerexSession(long serial, d mode) {

        this.serial = serial;
        this.mode = mode;
        this.state = c_2.ServiceStateInit;

        this.stateChanged = false;
    }


    /**
     * Builds a 32-hex-digit AID: 14 header digits, 8 serial digits, 2 mode digits and 8 zero
     * digits. For example, serial 0x12345678 in MobileAppIdMode gives A0000003570007 12345678 01
     * 00000000.
     */
    public String buildAid() throws b_2 {

        // The flag is 1 only for MobileAppIdMode; every other mode leaves it 0.
        int modeFlag = 0;
        switch (mode) {
            case MobileAppIdMode:
                modeFlag = 1;
                break;
        }

        try {

            String header = "A0000003570007";

            byte[] serialBytes = TelmerexUtil.longToBytes(serial);
            String serialHex = TelmerexUtil.bytesToHex(serialBytes);

            String mobileAppFlag = TelmerexUtil.toHex((byte) modeFlag);

            String s = header + serialHex + mobileAppFlag + "00000000";

            return s;

        } catch(Exception e) {

            throw new b_2(e);
        }
    }


    public void setState(c_2 newState) {

        // Setting the same state again leaves the flag alone, and nothing here ever clears it.
        if (this.state != newState) {

            this.stateChanged = true;
        }

        this.state = newState;
    }


    public long getSerial() {
        return serial;
    }


    public d getMode() {
        return mode;
    }


    public c_2 getState() {
        return state;
    }


    public boolean isEnabled() {

        return state == c_2.ServiceStateEnabled;
    }


    public boolean isBusy() {

        return (state == c_2.ServiceStateDisabled_HCE_busy ||
                state == c_2.ServiceStateEnabled_HCE_busy);
    }


    public boolean isNotReady() {

        return (state == c_2.ServiceStateEnabled_HCE_not_ready);
    }


    public boolean isDisabledBusy() {

        return (state == c_2.ServiceStateDisabled_HCE_busy);
    }


    public boolean isEnabledBusy() {

        return (state == c_2.ServiceStateEnabled_HCE_busy);
    }

}
