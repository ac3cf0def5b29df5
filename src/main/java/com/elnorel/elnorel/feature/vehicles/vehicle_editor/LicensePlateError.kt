/*
 * Enumerates two plate validation failures: disallowed characters and excess length.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_editor

enum class LicensePlateError {
    INVALID_CHARS, TOO_LONG
}
