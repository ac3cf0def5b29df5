/*
 * Checks ThermostatSettingsViewModel's state against a ThermostatRepository whose service is a
 * proxy that answers only getThermostatInfo, with a fixed ThermostatInfo. Once the repository has
 * loaded a thermostat, the state shows provider and model joined by a space, the MAC upper-cased
 * with colons, and the temperature unit. With nothing loaded, the default state stays.
 */
package thermostat

import android.app.Application
import android.os.Looper
import app.camera.EnvironmentProvider
import com.elnorel.elnorel.data.repository.ThermostatRepository
import com.elnorel.elnorel.data.retrofit_api.ThermostatApi
import com.elnorel.elnorel.model.domain.TemperatureUnit
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import com.elnorel.elnorel.model.domain.ThermostatHoldType
import com.elnorel.elnorel.model.domain.ThermostatMode
import com.elnorel.elnorel.model.dto.ThermostatInfo
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThermostatSettingsViewModelTest {

    /**
     * Builds a Celsius thermostat in auto mode with the given MAC; the tests check only provider,
     * model, MAC and unit.
     */
    private fun info(macId: String) = ThermostatInfo(
        provider = "Ecobee",
        model = "Smart 5",
        macId = macId,
        currentState = ThermostatInfo.State(
            22.0, 20.0, 21.5, 40, true, true, TemperatureUnit.CELSIUS,
            ThermostatMode.AUTO, ThermostatFanMode.AUTO, ThermostatHoldType.NO_HOLD, null,
        ),
        supportedModes = ThermostatInfo.SupportedModes(heat = true, cool = true, auto = true, off = true),
        spaceRef = ThermostatInfo.SpaceRef("Unit 4B", "unit"),
        buildingSettings = ThermostatInfo.BuildingSettings(10.0, 30.0),
    )

    /** A repository whose thermostat service answers the info request with [answer]. */
    private fun repository(answer: ThermostatInfo) = ThermostatRepository(
        object : ThermostatApi by unused() {
            override suspend fun getThermostatInfo(url: String): Response<ThermostatInfo> = Response.success(answer)
        },
        EnvironmentProvider(SharedPreferencesUtil(RuntimeEnvironment.getApplication())),
    )

    /**
     * Any other ThermostatApi call throws UnsupportedOperationException naming the method, so a
     * test that reaches one fails.
     */
    private fun unused(): ThermostatApi = java.lang.reflect.Proxy.newProxyInstance(
        ThermostatApi::class.java.classLoader, arrayOf(ThermostatApi::class.java),
    ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as ThermostatApi

    @Test
    fun theSettingsShowTheLoadedThermostatsModelMacAndUnit() = runBlocking {
        val repository = repository(info("aa-bb-cc-dd-ee-ff"))
        // Loads the thermostat into the repository before the view model exists; the fake service
        // ignores the URL these arguments lead to.
        repository.getThermostatInfo("b1", "u1")

        val viewModel = ThermostatSettingsViewModel(repository)
        viewModel.state.value
        // Runs the tasks queued on the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            ThermostatSettingsViewState("Ecobee Smart 5", "AA:BB:CC:DD:EE:FF", TemperatureUnit.CELSIUS),
            viewModel.state.value,
        )
    }

    @Test
    fun withNoThermostatLoadedTheDefaultsStay() {
        // The repository is never asked to load, so the view model finds no thermostat.
        val viewModel = ThermostatSettingsViewModel(repository(info("aa:bb:cc:dd:ee:ff")))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ThermostatSettingsViewState(), viewModel.state.value)
    }
}
