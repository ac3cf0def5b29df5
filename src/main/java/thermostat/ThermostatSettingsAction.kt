package thermostat

import com.elnorel.elnorel.model.dto.ThermostatInfo

/** What the thermostat settings screen's state changes on. */
sealed interface ThermostatSettingsAction {
    /** The thermostat's description arrived. */
    data class Loaded(val info: ThermostatInfo) : ThermostatSettingsAction
}
