/*
 * Turns DayOfWeekSet events into the location-permission prompt. Only a LocationPermission event
 * acts; null and every other value are ignored. Such an event shows a LocationPermissionFragment,
 * whose callback asks the view model to request location permission, and then stores that the
 * location education was confirmed.
 */
package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.feature.permissions.LocationPermissionFragment
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import kotlinx.coroutines.flow.FlowCollector

internal class PermissionEventCollector(
    private val fragment: HomeTabFragment,
) : FlowCollector<DayOfWeekSet?> {
    override suspend fun emit(value: DayOfWeekSet?) {
        showLocationPermission(value)
    }

    private suspend fun showLocationPermission(event: DayOfWeekSet?) {
        if (event is DayOfWeekSet.LocationPermission) {
            LocationPermissionFragment(event.permissionType()) {
                refreshAccessPoints(fragment)
            }.show(fragment.childFragmentManager, "LocationPermissionFragment")
            // The flag is written as soon as the dialog is shown, not from the dialog's callback.
            fragment.getSharedPrefsUtilOf().setBoolean(
                SharedPreferencesUtil.Key.LOCATION_PERMISSION_EDUCATION_CONFIRMED,
                true,
            )
        }
    }

    private fun refreshAccessPoints(fragment: HomeTabFragment) {
        fragment.viewModel.requestLocationPermission()
    }
}
