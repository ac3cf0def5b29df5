/*
 * Creates MyVehiclesViewModel, resolving the vehicle repository and the door log repository from
 * the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.VehicleRepository
import com.elnorel.elnorel.feature.vehicles.my_vehicles.MyVehiclesViewModel
import kotlin.jvm.functions.Function2
import network2.DoorLogRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MyVehiclesViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val vehicleRepository = scope.get<VehicleRepository>()
        // The camera factories resolve the same DoorLogRepository type, so all three view models
        // draw on the same definition.
        val doorLogRepository = scope.get<DoorLogRepository>()
        return MyVehiclesViewModel(vehicleRepository, doorLogRepository)
    }
}
