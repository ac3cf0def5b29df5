package com.elnorel.elnorel.model.domain

/** How a manual setting holds against the automation schedule. */
enum class ThermostatHoldType {
    NO_HOLD,
    HOLD_UNTIL,
    TEMPORARY_HOLD,
    PERMANENT_HOLD,
}
