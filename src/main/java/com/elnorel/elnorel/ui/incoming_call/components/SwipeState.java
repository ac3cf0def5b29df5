/*
 * Two swipe states, each tied to a fixed int: LOCKED 0, UNLOCKED 1.
 */
package com.elnorel.elnorel.ui.incoming_call.components;

public enum SwipeState {
    LOCKED(0),
    UNLOCKED(1);

    private final int value;

    SwipeState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
