/*
 * Creates an AnalyticsViewModelState from two preference actions and the analytics repository, all
 * resolved by type from the Koin scope.
 */
package app.di

import app.rating.viewmodel.AnalyticsViewModelState
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import quarovio.PreferenceFetchAction
import quarovio.PreferenceResetAction

internal class AnalyticsViewModelStateFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val preferenceResetAction = scope.get<PreferenceResetAction>()
        val preferenceFetchAction = scope.get<PreferenceFetchAction>()
        val analyticsRepository = scope.get<AnalyticsRepository>()
        // PreferenceResetAction fills completedRateAppUseCase and PreferenceFetchAction fills
        // forbidShowRateAppUseCase, so swapping the two types here changes which action each
        // parameter receives.
        return AnalyticsViewModelState(
            completedRateAppUseCase = preferenceResetAction,
            forbidShowRateAppUseCase = preferenceFetchAction,
            analyticsRepository = analyticsRepository
        )
    }
}
