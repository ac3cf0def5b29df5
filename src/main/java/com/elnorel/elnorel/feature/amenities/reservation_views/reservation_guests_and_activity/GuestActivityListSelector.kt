package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity

/**
 * Selects which list is shown: the guest list or the activity list.
 */
enum class GuestActivityListSelector {
    GUEST_LIST,
    ACTIVITY_LIST
}
