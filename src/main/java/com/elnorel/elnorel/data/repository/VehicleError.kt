/*
 * Lists the kinds of vehicle operation failure, with UNKNOWN as a catch-all.
 */
package com.elnorel.elnorel.data.repository

enum class VehicleError {
    DUPLICATE_LICENSE_PLATE,
    INVALID_LICENSE_PLATE,
    TOO_MANY_VEHICLES,
    VEHICLE_NOT_FOUND,
    UNKNOWN
}
