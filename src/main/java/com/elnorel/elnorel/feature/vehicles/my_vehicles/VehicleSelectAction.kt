/*
 * A click-handler object that sends a VehicleSelectedEvent carrying its vehicle to the given
 * callback each time it is invoked.
 */
package com.elnorel.elnorel.feature.vehicles.my_vehicles

import com.elnorel.elnorel.model.dto.Vehicle

internal class VehicleSelectAction(
    private val onSelect: (MyVehiclesEvent) -> Unit,
    private val vehicle: Vehicle
) : () -> Unit {
    override fun invoke() {
        invokeSelect()
    }

    private fun invokeSelect() {
        onSelect(MyVehiclesEvent.VehicleSelectedEvent(vehicle))
    }
}
