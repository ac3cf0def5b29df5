package com.elnorel.elnorel.feature.hometab

import com.elnorel.elnorel.model.dto.ThermostatInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that updates the thermostat info and refreshes shortcuts.
 */
internal class ThermostatCollector(
    private val fragment: HomeTabFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null or non-ThermostatInfo value throws before anything is updated or refreshed.
        val info = value as ThermostatInfo
        fragment.setThermostatInfo(info)
        refreshShortCutsStatic(fragment)
    }
}
