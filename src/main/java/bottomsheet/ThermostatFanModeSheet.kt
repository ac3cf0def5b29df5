/*
 * Shows a modal bottom sheet for picking a thermostat fan mode. fanModeSheet wraps the list from
 * fanModeOptionsContent in a themed ModalBottomSheet. The list holds a title bar, whose close
 * button calls the same dismiss callback as the sheet, and one checkable row per ThermostatFanMode
 * entry. Choosing a mode only reports it through onSelectFanMode. Closing the sheet and updating
 * currentFanMode are left to the caller.
 */
package bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.component.ListItem
import app.component.SegmentedIcon
import app.theme.AppThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.ThermostatFanMode
import topbar.TopBarWithBackAndClose

object ThermostatFanModeSheet {

    /**
     * The default state is remembered at this call site, so it survives recomposition; pass a
     * state to show or hide the sheet from outside.
     */
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    fun fanModeSheet(
        currentFanMode: ThermostatFanMode,
        onSelectFanMode: (ThermostatFanMode) -> Unit,
        onDismissRequest: () -> Unit,
        modifier: Modifier = Modifier,
        state: SheetState = rememberModalBottomSheetState(),
    ) {
        // Colour and shape come from the app theme on each composition rather than from Material
        // defaults.
        val containerColor = AppThemeAccessor.instance.colors.background.bottomSheet
        val shape = AppThemeAccessor.instance.shapes.bottomSheet

        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            modifier = modifier,
            sheetState = state,
            shape = shape,
            containerColor = containerColor,
            dragHandle = ThermostatFanModeSheetLambdas.emptyPreviewLambda
        ) {
            fanModeOptionsContent(
                currentFanMode = currentFanMode,
                onSelectFanMode = onSelectFanMode,
                onDismissRequest = onDismissRequest
            )
        }
    }

    /**
     * Usable outside a sheet as well, since it only renders rows and calls the given callbacks.
     */
    @Composable
    fun fanModeOptionsContent(
        currentFanMode: ThermostatFanMode,
        onSelectFanMode: (ThermostatFanMode) -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        Column(
            modifier = Modifier.padding(bottom = AppThemeAccessor.instance.dimens.spacing.large),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Inside fanModeSheet, the close button dismisses through the same onDismissRequest
            // that the sheet uses for taps outside or swipes away.
            TopBarWithBackAndClose(
                null,
                modifier = Modifier.padding(vertical = AppThemeAccessor.instance.dimens.spacing.regular),
                title = stringResource(R.string.choose_fan_mode),
                onCloseClick = onDismissRequest
            )

            // Rows follow enum declaration order, and every row except the last gets a divider:
            // with three entries, rows 0 and 1 show one and row 2 does not. Tapping the already
            // checked mode does nothing, so onSelectFanMode fires only on a change.
            ThermostatFanMode.entries.forEachIndexed { index, fanMode ->
                ListItem(
                    title = stringResource(fanMode.stringRes),
                    showDivider = index < ThermostatFanMode.entries.lastIndex,
                    trailingContent = SegmentedIcon.Checkmark(isChecked = currentFanMode == fanMode),
                    onClick = { if (currentFanMode != fanMode) onSelectFanMode(fanMode) }
                )
            }
        }
    }

}
