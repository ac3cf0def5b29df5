/*
 * Creates a DoorLogsViewModel from a door repository and a door log repository, both resolved by
 * type from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.access.DoorLogsViewModel
import network2.DoorLogRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.DoorRepository

internal class DoorLogsViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val doorRepository = scope.get<DoorRepository>()
        val doorLogRepository = scope.get<DoorLogRepository>()
        // Arguments are passed by position, so their order here must match the constructor's
        // parameter order.
        return DoorLogsViewModel(doorRepository, doorLogRepository)
    }
}
