/*
 * Creates a TutorialViewModel from a LiveDataUseCase and the analytics repository, both resolved
 * by type from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import kotlin.jvm.functions.Function2
import app.notification.usecase.LiveDataUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.tutorial.TutorialViewModel

internal class TutorialViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val liveDataUseCase = scope.get<LiveDataUseCase>()
        val analyticsRepository = scope.get<AnalyticsRepository>()
        // LiveDataUseCase is passed as useCase; a missing definition for either type makes get
        // throw before construction.
        return TutorialViewModel(
            useCase = liveDataUseCase,
            analyticsRepository = analyticsRepository,
        )
    }
}
