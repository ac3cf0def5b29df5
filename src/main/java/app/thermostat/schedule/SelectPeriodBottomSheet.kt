/*
 * Shows a modal bottom sheet from which the user picks one Period. The public composable turns the
 * disabled list into a set and places the private content inside a themed ModalBottomSheet. The
 * content draws a top bar with a close action, then one row per Period entry with a checkmark on
 * the selected one. Tapping an enabled, unselected row reports it through onPeriodSelected. Only
 * the close button and the sheet's own dismiss call onDismissRequest, so the caller decides when
 * to hide the sheet after a pick.
 */
package app.thermostat.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.component.ListItem
import app.component.SegmentedIcon
import theme.AppTheme as ThemeAccessor
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.ThermostatAutomation.Period
import topbar.TopBarWithBackAndClose
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectPeriodBottomSheet(
    selectedPeriod: Period,
    disabledPeriods: List<Period>,
    onPeriodSelected: (period: Period) -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState()
) {
    // The set is rebuilt only when the disabledPeriods key changes, and it gives each row a set
    // lookup in place of a list scan.
    val disabledPeriodsSet = remember(disabledPeriods) { disabledPeriods.toSet() }
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = ThemeAccessor.colors.sheetBackground(),
        shape = ThemeAccessor.shapes.bottomSheet(),
        dragHandle = { BottomSheetDefaults.DragHandle() },
        content = {
            SelectPeriodContent(selectedPeriod, disabledPeriodsSet, onPeriodSelected, onDismissRequest)
        }
    )
}

@Composable
private fun SelectPeriodContent(
    selectedPeriod: Period,
    disabledPeriods: Set<Period>,
    onPeriodSelected: (period: Period) -> Unit,
    onDismissRequest: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(bottom = ThemeAccessor.dimens.spacing().sheetBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The close action calls the same onDismissRequest as swiping or tapping outside the
        // sheet.
        TopBarWithBackAndClose(
            null,
            Modifier.padding(vertical = ThemeAccessor.dimens.spacing().topBarVerticalPadding()),
            stringResource(R.string.automation_type),
            onCloseClick = onDismissRequest,
        )
        // Rows follow enum declaration order. With three entries, indexes 0 and 1 show a divider
        // and the last row, index 2, does not.
        Period.entries.forEachIndexed { index, period ->
            val isDisabled = disabledPeriods.contains(period)
            val isSelected = (selectedPeriod == period)
            // Keying remember on the callback and the period gives the row the same onClick lambda
            // across recompositions until either of them changes.
            ListItem(
                title = stringResource(period.stringRes),
                enabled = !isDisabled,
                showDivider = index < Period.entries.lastIndex,
                trailingContent = SegmentedIcon.Checkmark(isChecked = isSelected),
                // Disabled and already selected periods are not clickable
                onClick = if (isDisabled || isSelected) null else remember(onPeriodSelected, period) {
                    { onPeriodSelected(period) }
                },
            )
        }
    }
}
