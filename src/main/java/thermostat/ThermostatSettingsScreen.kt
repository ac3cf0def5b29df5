/*
 * Renders the thermostat settings page. The public composable collects the view model's state,
 * records a screen view and passes that state, plus navigation callbacks, to a private stateless
 * content composable. The content draws a top bar with three list rows beneath it: one opens the
 * automation schedule, one shows the temperature unit, and one shows the device's MAC id and
 * model. Only the schedule row reacts to taps.
 */
package thermostat

import analytics.events.StringUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.component.ListItem as AppListItem
import app.component.SegmentedIcon
import app.theme.AppTheme
import app.theme.AppThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import topbar.TopBarWithBackAndClose
import org.koin.androidx.compose.koinViewModel

/**
 * The view model defaults to a Koin-provided instance, and callers may supply their own.
 */
@Composable
fun ThermostatSettingsScreen(
    navController: NavController,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ThermostatSettingsViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each new
    // state recomposes the content below.
    val state by viewModel.state.collectAsStateWithLifecycle()

    TrackScreenViewEffect(ScreenId.THERMOSTAT_SETTINGS)

    // The route "thermostat/schedule" must match a destination in this NavController's graph. If
    // it does not, navigate throws.
    ThermostatSettingsScreenContent(
        state = state,
        onScheduleClick = {
            navController.navigate("thermostat/schedule")
        },
        onNavigateBack = onNavigateBack,
        modifier = modifier
    )
}

@Composable
private fun ThermostatSettingsScreenContent(
    state: ThermostatSettingsViewState,
    onScheduleClick: () -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    AppTheme {
        // The status-bar inset is applied to the Scaffold itself. The innerPadding passed to the
        // body then keeps the content clear of the top bar.
        Scaffold(
            modifier = modifier
                .windowInsetsPadding(WindowInsets.statusBars),
            topBar = {
                TopBarWithBackAndClose(
                    null,
                    title = stringResource(R.string.settings),
                    onBackClick = onNavigateBack
                )
            },
            containerColor = AppThemeAccessor.colors.background.primary
        ) { innerPadding ->

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.TopStart
            ) {
                // Rows stack from the top-left in the order written here.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This is the only row given an onClick, and that click runs the schedule
                    // navigation passed down from the public composable.
                    AppListItem(
                        title = stringResource(R.string.automation),
                        subtitle = stringResource(R.string.set_automated_schedule),
                        trailingContent = SegmentedIcon.Chevron,
                        showDivider = true,
                        onClick = onScheduleClick
                    )

                    // The unit's toString is lowercased before it goes to
                    // StringUtils.capitalizeFirst; a toString of "CELSIUS" becomes "celsius" at
                    // that step. No onClick is passed, so this row only displays the value.
                    AppListItem(
                        title = stringResource(R.string.temperature_unit),
                        subtitle = stringResource(R.string.thermostat_settings_change_temperature_unit_message),
                        trailingContent = SegmentedIcon.Label(StringUtils.capitalizeFirst(state.temperatureUnit.toString().lowercase())),
                        showDivider = true
                    )

                    // The MAC id is inserted into the format_mac_id string. The model label is the
                    // "provider model" text that the view model builds.
                    AppListItem(
                        title = stringResource(R.string.thermostat_info),
                        subtitle = stringResource(R.string.format_mac_id, state.thermostatMacId),
                        trailingContent = SegmentedIcon.Label(state.thermostatModel)
                    )
                }
            }
        }
    }
}
