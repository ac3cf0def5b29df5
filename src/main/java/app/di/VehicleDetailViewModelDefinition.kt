/*
 * Builds a VehicleDetailViewModel from a Vehicle, a VehicleRepository and a DoorLogRepository, all
 * resolved from the scope with reified get calls. The Vehicle is looked up in the scope rather
 * than taken from params, so the vehicle to show must be resolvable there first.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.VehicleRepository
import com.elnorel.elnorel.feature.vehicles.vehicle_details.VehicleDetailViewModel
import com.elnorel.elnorel.model.dto.Vehicle
import network2.DoorLogRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class VehicleDetailViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val vehicle = scope.get<Vehicle>()
        val vehicleRepository = scope.get<VehicleRepository>()
        val doorLogRepository = scope.get<DoorLogRepository>()

        // Arguments are passed positionally, so they must follow the constructor's order.
        return VehicleDetailViewModel(vehicle, vehicleRepository, doorLogRepository)
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
