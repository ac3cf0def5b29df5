/*
 * Records which radio features a device reports: BLE hardware, the BLE central and peripheral
 * roles, and HCE hardware, with JSON conversion through the "ble" and "hce" keys. The JSON form
 * carries a single BLE flag, so only bleHardware and hceHardware survive a round trip. equals and
 * hashCode likewise compare only those two flags.
 */
package app.telmerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class RfInterfaces {

    public final boolean bleHardware;
    public final boolean bleCentral;
    public final boolean blePeripheral;
    public final boolean hceHardware;

    /**
     * The parameter order differs from the field order: peripheral comes before central.
     */
    public RfInterfaces(boolean bleHardware, boolean blePeripheral, boolean bleCentral,
            boolean hceHardware) {
        this.bleHardware = bleHardware;
        this.blePeripheral = blePeripheral;
        this.bleCentral = bleCentral;
        this.hceHardware = hceHardware;
    }

    public boolean isBleCentral() {
        return bleCentral;
    }

    public boolean isBleHardware() {
        return bleHardware;
    }

    public boolean isBlePeripheral() {
        return blePeripheral;
    }

    public boolean isHceHardware() {
        return hceHardware;
    }

    /**
     * Copies the single "ble" value into all three BLE flags, so parsed objects always have them
     * equal.
     */
    public static RfInterfaces fromJson(JSONObject j) throws JSONException {
        boolean bleCentral = j.getBoolean("ble");
        boolean hceHardware = j.getBoolean("hce");
        return new RfInterfaces(bleCentral, bleCentral, bleCentral, hceHardware);
    }

    /**
     * blePeripheral and bleCentral are ignored here, so two objects that differ only in those
     * flags are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final RfInterfaces other = (RfInterfaces) obj;

        if (bleHardware != other.bleHardware) {
            return false;
        }

        if (hceHardware != other.hceHardware) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two compared flags; with both true the result is 31 * 1 + 1 = 32.
        int result = bleHardware ? 1 : 0;
        result = 31 * result + (hceHardware ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RfInterfaces" + ", " + "BLW HW:" + bleHardware
                + " BLE Peripheral:" + blePeripheral + ", BLE Central: " + bleCentral + ", HCE HW: " + hceHardware;
    }

    public static JSONObject toJson(RfInterfaces rf) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ble", rf.isBleHardware());
        jo.put("hce", rf.isHceHardware());
        return jo;
    }
}
