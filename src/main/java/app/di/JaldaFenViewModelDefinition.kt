/*
 * Builds the jaldafen preferences view model from five services resolved out of the Koin scope,
 * passing each by named argument. The PinAnalytics instance fills the
 * logManagePinsRequestRandomPinUseCase parameter, and every call returns a new view model.
 */
package app.di

import analytics.PinAnalytics
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import app.logging2.DispatcherProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.support.PinValidator

class JaldaFenViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val pinValidator: PinValidator = scope.get()
        val dataSource: LorraDorDataSource = scope.get()
        val dispatcherProvider: DispatcherProvider = scope.get()
        val pinAnalytics: PinAnalytics = scope.get()
        val analyticsRepository: AnalyticsRepository = scope.get()

        // Written fully qualified because this class is also named ViewModel, and importing it
        // would clash with androidx.lifecycle.ViewModel, which the function type and return types
        // use.
        return com.elnorel.elnorel.feature.legacy.preferences.jaldafen.viewmodel.ViewModel(
            sixDigitPinValidator = pinValidator,
            dataSource = dataSource,
            dispatchers = dispatcherProvider,
            logManagePinsRequestRandomPinUseCase = pinAnalytics,
            analyticsRepository = analyticsRepository,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
