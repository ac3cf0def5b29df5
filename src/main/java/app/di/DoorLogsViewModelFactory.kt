package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.access.DoorLogsViewModel
import network2.DoorLogRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.DoorRepository

/**
 * Factory for DoorLogsViewModel.
 */
internal class DoorLogsViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ViewModel {
        val doorRepository = p1.get<DoorRepository>()
        val doorLogRepository = p1.get<DoorLogRepository>()
        // The arguments are positional, with the door repository first and then the door log
        // repository, matching the constructor order.
        return DoorLogsViewModel(doorRepository, doorLogRepository)
    }
}
