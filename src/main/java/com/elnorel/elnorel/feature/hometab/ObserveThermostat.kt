/*
 * Feeds each thermostat info emission to the fragment, which stores it and then refreshes
 * shortcuts.
 */
package com.elnorel.elnorel.feature.hometab

internal suspend fun observeThermostat(
    hometabfragment: HomeTabFragment,
) {
    hometabfragment.viewModel.thermostatInfo().collect(ThermostatCollector(hometabfragment))
}
