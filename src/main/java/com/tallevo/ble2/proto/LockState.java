package com.tallevo.ble2.proto;

/**
 * The bolt's state as the lock reports it in its status packets.
 */
public enum LockState {
    Locking("locking"),
    Locked("locked"),
    Unlocking("unlocking"),
    Unlocked("unlocked"),
    Unlatching("unlatching"),
    Unlatched("unlatched"),
    NeedsCalibration("init"),
    MasterCodeNotSet("master code not set"),
    UNKNOWN("unknown");

    private final String value;

    LockState(String value) {
        this.value = value;
    }

    /**
     * Case is ignored; a string that no state carries throws IllegalArgumentException.
     */
    public static LockState fromString(String value) {
        for (LockState state : values()) {
            if (state.value.equalsIgnoreCase(value)) {
                return state;
            }
        }
        throw new IllegalArgumentException("Unrecognized lock state " + value);
    }

    /**
     * The bolt byte of the magnetometer calibration command: 1 locked, 2 unlocked, 3 unlatched;
     * 0 (no position) for the other states.
     */
    public byte toMagCalByte() {
        switch (this) {
            case Locked: return 1;
            case Unlocked: return 2;
            case Unlatched: return 3;
            default: return 0;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
