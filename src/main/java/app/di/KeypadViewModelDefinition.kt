/*
 * Builds the onboarding keypad view model with a PIN validator, a LorraDorDataSource, a dispatcher
 * provider and an analytics repository, all taken from the Koin scope. It resolves the same types
 * as the jaldafen definition except PinAnalytics, which this view model does not take.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import app.logging2.DispatcherProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.support.PinValidator

class KeypadViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val pinValidator: PinValidator = scope.get()
        val dataSource: LorraDorDataSource = scope.get()
        val dispatcherProvider: DispatcherProvider = scope.get()
        val analyticsRepository: AnalyticsRepository = scope.get()
        // Qualified inline for the same reason: its simple name clashes with
        // androidx.lifecycle.ViewModel.
        return com.elnorel.elnorel.feature.onboarding.keypad.ViewModel(
            sixDigitPinValidator = pinValidator,
            dataSource = dataSource,
            dispatchers = dispatcherProvider,
            analyticsRepository = analyticsRepository,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
