package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AccessPointRepository
import com.elnorel.elnorel.data.repository.SollaviaRepository
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsViewModel
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.model.domain.BmxSmartLock
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.support.VibrationHelper

/**
 * Factory for SollaviaLockDetailsViewModel. The lock is resolved from the scope by its
 * BmxSmartLock type, so that type must have a definition there or get throws.
 */
internal class SollaviaLockDetailsViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val lock = scope.get<BmxSmartLock>()
        val sollaviaProvider = scope.get<SollaviaProvider>()
        val sollaviaRepository = scope.get<SollaviaRepository>()
        val accessPointRepository = scope.get<AccessPointRepository>()
        val vibrationHelper = scope.get<VibrationHelper>()
        // SollaviaRepository is passed under the constructor name repository, next to the
        // separate access point repository.
        return SollaviaLockDetailsViewModel(
            smartLock = lock,
            sollaviaLockProvider = sollaviaProvider,
            sollaviaRepo = sollaviaRepository,
            accessPointRepo = accessPointRepository,
            hapticsProvider = vibrationHelper
        )
    }
}
