/*
 * Shows a list of thermostat modes for picking one. ModeSelectionSheet opens a Material3 modal
 * bottom sheet with the theme's shape and colour and fills it with ThermostatModeSelectionContent;
 * showModeSelectionContent offers the same content without the sheet. The content draws a top bar
 * whose close button calls onDismissRequest. Below it comes one row per mode, with an icon and
 * tint from getModeIconAndTint and a checkmark on the current mode. A tap goes through
 * onModeClicked, which reports only a change of mode and never closes the sheet itself.
 */
package bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.rounded.AcUnit
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.ThermostatMode

import app.component.IconModel
import app.component.ListItem
import app.component.SegmentedIcon
import app.theme.ButterflyThemeAccessor

import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

/**
 * Mode Selection Bottom sheet for thermostat modes
 * @param currentThermostatMode The currently selected thermostat mode.
 * @param onSelectThermostatMode Callback to invoke when the user selects a mode.
 * @param onDismissRequest Callback to invoke when the bottom sheet is dismissed.
 * @param sheetState The state of the modal bottom sheet.
 * @param modes List of ThermostatMode to be presented for selection.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ModeSelectionSheet(
    currentThermostatMode: ThermostatMode,
    onSelectThermostatMode: (ThermostatMode) -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(),
    modes: List<ThermostatMode> = ThermostatMode.entries,
) {
    // Passing emptyLambda as dragHandle draws no handle. The same onDismissRequest is used for
    // dismissing the sheet and for the close button inside the content.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        dragHandle = emptyLambda,
        shape = ButterflyThemeAccessor.shapes.bottomSheet,
        containerColor = ButterflyThemeAccessor.colors.background.bottomSheet,
    ) {
        ThermostatModeSelectionContent(
            currentMode = currentThermostatMode,
            onSelectThermostatMode = onSelectThermostatMode,
            onDismissRequest = onDismissRequest,
            modes = modes,
        )
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ThermostatModeSelectionContent(
    currentMode: ThermostatMode,
    onSelectThermostatMode: (ThermostatMode) -> Unit,
    onDismissRequest: () -> Unit,
    modes: List<ThermostatMode>
) {
    Column(
        modifier = Modifier.padding(
            bottom = ButterflyThemeAccessor.dimens.spacing.large
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // onCloseClick is the only way the content closes itself, because picking a mode does not
        // dismiss.
        BmxTopBarWithBackAndClose(
            null,
            title = stringResource(R.string.choose_mode),
            modifier = Modifier.padding(
                vertical = ButterflyThemeAccessor.dimens.spacing.regular
            ),
            onCloseClick = onDismissRequest
        )
        // Rows follow the order of modes. An empty list leaves only the top bar.
        modes.forEachIndexed { index, mode ->
            val (icon, iconTint) = getModeIconAndTint(mode)
            val modeText = stringResource(mode.stringRes)

            // showDivider is true for every row except the last. With the four default modes,
            // lastIndex is 3, so rows 0 to 2 get a divider and row 3 does not. A list with one
            // mode shows no divider.
            ListItem(
                title = modeText,
                leadingContent = IconModel.Icon(
                    icon = icon,
                    iconTint = iconTint
                ),
                trailingContent = SegmentedIcon.Checkmark(isChecked = currentMode == mode),
                showDivider = index < modes.lastIndex,
                onClick = {
                    onModeClicked(currentMode, mode, onSelectThermostatMode)
                }
            )
        }
    }
}

private fun onModeClicked(
    currentMode: ThermostatMode,
    mode: ThermostatMode,
    onSelectThermostatMode: (ThermostatMode) -> Unit
) {
    // Tapping the mode that is already selected does nothing. For example, with COOL current,
    // tapping COOL makes no call, while tapping HEAT calls onSelectThermostatMode(HEAT).
    if (currentMode != mode) {
        onSelectThermostatMode(mode)
    }
}

/**
 * Public entry point to the content without ModalBottomSheet, so it can be placed in another
 * container. It takes no sheetState or modifier.
 */
@Composable
fun showModeSelectionContent(
    currentMode: ThermostatMode,
    onSelectThermostatMode: (ThermostatMode) -> Unit,
    onDismissRequest: () -> Unit,
    modes: List<ThermostatMode>,
) {
    ThermostatModeSelectionContent(
        currentMode = currentMode,
        onSelectThermostatMode = onSelectThermostatMode,
        onDismissRequest = onDismissRequest,
        modes = modes
    )
}

@Composable
private fun getModeIconAndTint(mode: ThermostatMode): Pair<ImageVector, Color> {

    return when (mode) {
        ThermostatMode.HEAT -> Pair(
            Icons.Outlined.LocalFireDepartment,
            ButterflyThemeAccessor.colors.accentOrange
        )

        ThermostatMode.COOL -> Pair(
            Icons.Rounded.AcUnit,
            ButterflyThemeAccessor.colors.accentBlue
        )

        // AUTO loads an app drawable, not a material icon. AUTO and OFF share the primary icon
        // colour, while HEAT and COOL use accent colours.
        ThermostatMode.AUTO -> Pair(
            ImageVector.vectorResource(R.drawable.rotate_auto),
            ButterflyThemeAccessor.colors.icon.primary
        )

        ThermostatMode.OFF -> Pair(
            Icons.Rounded.PowerSettingsNew,
            ButterflyThemeAccessor.colors.icon.primary
        )
    }
}
