/*
 * Builds ThermostatSettingsViewModel with a ThermostatRepository from the Koin scope, passed as
 * thermostatRepo; the view model takes nothing else, so this repository binding is its sole
 * prerequisite.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.ThermostatRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import thermostat.ThermostatSettingsViewModel

class ThermostatViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val thermostatRepository: ThermostatRepository = scope.get()
        return ThermostatSettingsViewModel(
            thermostatRepo = thermostatRepository,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
