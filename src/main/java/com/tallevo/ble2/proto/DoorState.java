package com.tallevo.ble2.proto;

/**
 * The door's state as the lock's door sensor reports it in its status packets.
 */
public enum DoorState {
    OPEN("wideOpen"),
    CLOSED("closed"),
    AJAR("ajar"),
    INIT("init");

    private final String value;

    DoorState(String value) {
        this.value = value;
    }

    /**
     * A string that no state carries throws IllegalArgumentException.
     */
    public static DoorState fromString(String value) {
        for (DoorState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        throw new IllegalArgumentException("Unrecognized door state " + value);
    }

    /**
     * The position byte of the magnetometer calibration command: 1 closed, 2 ajar, 3 wide open;
     * 0 (no position) for INIT.
     */
    public byte toMagCalByte() {
        switch (this) {
            case CLOSED: return 1;
            case AJAR: return 2;
            case OPEN: return 3;
            default: return 0;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
