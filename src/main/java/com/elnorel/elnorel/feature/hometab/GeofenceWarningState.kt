package com.elnorel.elnorel.feature.hometab

/** What the home tab says about the building's geofence; the radius is in the building's unit. */
sealed class GeofenceWarningState {
    data object Hidden : GeofenceWarningState()
    data class Monitoring(val isOutside: Boolean, val radius: Int) : GeofenceWarningState()
    data class PermissionRequired(val radius: Int) : GeofenceWarningState()
    data class LocationEducation(val radius: Int) : GeofenceWarningState()
}
