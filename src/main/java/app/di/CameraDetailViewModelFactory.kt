/*
 * Builds CameraDetailViewModel from an id string, the camera repository and the door log
 * repository, resolved from the Koin scope in that order.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.CameraRepository
import com.elnorel.elnorel.feature.cameras.CameraDetailViewModel
import kotlin.jvm.functions.Function2
import network2.DoorLogRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CameraDetailViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // The id is the scope's String definition, so whichever String the scope resolves becomes
        // the camera id.
        val id = scope.get<String>()
        val cameraRepository = scope.get<CameraRepository>()
        val doorLogRepository = scope.get<DoorLogRepository>()
        return CameraDetailViewModel(id, cameraRepository, doorLogRepository)
    }
}
