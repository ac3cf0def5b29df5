package com.elnorel.elnorel.domain.model;

/**
 * Represents possible states for a time slot.
 */
public enum TimeSlotState {

    /**
     * ERROR is its own state, separate from UNAVAILABLE and UNSELECTABLE.
     */
    AVAILABLE, UNAVAILABLE, UNSELECTABLE, ERROR
}
