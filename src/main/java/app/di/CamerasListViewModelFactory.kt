/*
 * Creates CamerasListViewModel by resolving the camera repository and the door log repository from
 * a Koin scope. Unlike the camera detail factory, it needs no id.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.CameraRepository
import com.elnorel.elnorel.feature.cameras.CamerasListViewModel
import kotlin.jvm.functions.Function2
import network2.DoorLogRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Usable wherever Koin expects a definition that yields a ViewModel.
 */
class CamerasListViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val cameraRepository = scope.get<CameraRepository>()
        val doorLogRepository = scope.get<DoorLogRepository>()
        return CamerasListViewModel(cameraRepository, doorLogRepository)
    }
}
