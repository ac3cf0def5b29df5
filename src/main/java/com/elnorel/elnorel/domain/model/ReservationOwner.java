package com.elnorel.elnorel.domain.model;

/**
 * Represents who owns a reservation.
 */
public enum ReservationOwner {

    /**
     * ME is the current user's own reservation, as opposed to another tenant's.
     */
    ME, OTHER_TENANT
}
