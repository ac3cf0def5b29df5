/*
 * States of the swipe-to-open control, including location permission and geofence checks.
 */
package com.elnorel.elnorel.feature.incoming_call

enum class IncomingCallSwipeToOpenState {
    LOADING,
    ENABLED,
    DISABLED,
    LOCATION_PERMISSION_REQUIRED,
    LOCATION_PERMISSION_DECLINED,
    LOCATION_SERVICES_DISABLED,
    FETCHING_LOCATION,
    OUTSIDE_GEOFENCE
}
