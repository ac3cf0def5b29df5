/*
 * Supplies the thermostat settings state. When it is created, it reads the repository's current
 * thermostat info once and, if there is any, dispatches Loaded, which the reducer turns into
 * display fields.
 */
package thermostat

import analytics.events.StringUtils
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.ThermostatRepository

class ThermostatSettingsViewModel(
    private val thermostatRepo: ThermostatRepository
) : BaseViewModel<ThermostatSettingsViewState, ThermostatSettingsAction>(ThermostatSettingsViewState()) {

    init {
        // This reads only the flow's current value and does not collect it. If the value is null,
        // the state keeps its defaults, and later updates are not picked up.
        thermostatRepo.thermostatInfoFlow.value?.let {
            stateReducer.dispatch(ThermostatSettingsAction.Loaded(it))
        }
    }

    override fun reducer(state: ThermostatSettingsViewState, action: ThermostatSettingsAction): ThermostatSettingsViewState {
        return when (action) {
            is ThermostatSettingsAction.Loaded -> {
                // The model label joins the provider and the model with one space.
                state.copy(
                    thermostatModel = "${action.info.provider} ${action.info.model}",
                    thermostatMacId = StringUtils.normalizeMacAddress(action.info.macId),
                    temperatureUnit = action.info.currentState.temperatureUnit
                )
            }
        }
    }
}
