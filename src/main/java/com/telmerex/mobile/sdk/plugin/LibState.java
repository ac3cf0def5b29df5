/*
 * Library states numbered 0 to 8 in declaration order, running from unknown through init,
 * disabled, enabled, connected and disconnected to three error states; toString maps each number
 * to text.
 */
package com.telmerex.mobile.sdk.plugin;

public enum LibState {
    LibStateUnknown(0),
    LibStateInitDone (1),
    LibStateDisabled (2),
    LibStateEnabled (3),
    LibStateConnected (4),
    LibStateDisconnected (5),
    LibStateErrorNotSupported (6),
    LibStateErrorNotActivated (7),
    LibStateErrorGeneral (8);

    private final int code;

    LibState(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Codes 6 and 7 describe the technology as unsupported or not activated; a number with no
        // case falls to the default, which appends it.
        switch (this.code) {
            case 0:
                return "Lib State Unknown";
            case 1:
                return "Lib State Init Done";
            case 2:
                return "Lib State Disabled";
            case 3:
                return "Lib State Enabled";
            case 4:
                return "Lib State Connected";
            case 5:
                return "Lib State Disconnected";
            case 6:
                return "Lib State Error technology not supported";
            case 7:
                return "Lib State Error technology not activated";
            case 8:
                return "Lib State Error General";
            default:
                return "Unknown State " + this.code;
        }
    }
}
