/*
 * Enumerates five fixed constants used within the vehicle editor package.
 */
package com.elnorel.elnorel.feature.vehicles.vehicle_editor

internal enum class BottomSheetType {
    STATE, VEHICLE_TYPE, MAKE, COLOR, MODEL
}
