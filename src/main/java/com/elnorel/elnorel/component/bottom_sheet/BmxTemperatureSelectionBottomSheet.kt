/*
 * Shows a modal bottom sheet where the user picks one temperature from a list built between a min
 * and a max, then confirms it with a save button. The public composable only sets up the sheet's
 * colour, shape and state, and passes everything to the private content composable. That content
 * builds the option list, keeps the checked choice in local state seeded from the initial value,
 * and reports a choice only when save is pressed. Closing from the top bar or the sheet calls the
 * dismiss callback without reporting any value.
 */
package com.elnorel.elnorel.component.bottom_sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.TemperatureUnit

import app.ui.button.BmxPrimaryButton
import app.component.ListItem as BmxListItem
import app.component.SegmentedIcon
import component.divider
import app.theme.ButterflyThemeAccessor
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun BmxTemperatureSelectionBottomSheet(
    min: Double,
    max: Double,
    initial: Double,
    temperatureUnit: TemperatureUnit,
    onSelectTemperature: (Double) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val modalContainerColor = ButterflyThemeAccessor.colors.surface
    val modalCornerShape = ButterflyThemeAccessor.shapes.bottomSheet
    // The sheet has no drag handle, and the default state skips the partially expanded stop, so
    // the sheet opens at full height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        shape = modalCornerShape,
        containerColor = modalContainerColor,
        dragHandle = null,
    ) {
        TemperatureSelectionContent(
            min = min,
            max = max,
            initial = initial,
            unit = temperatureUnit,
            onSelectTemperature = onSelectTemperature,
            onDismiss = onDismiss
        )
    }
}

@Composable
private fun TemperatureSelectionContent(
    min: Double,
    max: Double,
    initial: Double,
    unit: TemperatureUnit,
    onSelectTemperature: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // The list is rebuilt only when min, max or unit change. For example, Celsius from 20.0 to
    // 21.0 gives 20.0, 20.5 and 21.0.
    val temperatureList = remember(min, max, unit) { buildTemperatureOptions(min, max, unit) }
    // Keyed on initial, so a new initial value resets the choice. If initial is not exactly equal
    // to any option, no row shows a checkmark until the user taps one.
    var selectedTemperature by remember(initial) { mutableStateOf(initial) }
    val lazyListState = rememberLazyListState()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title adds a °F or °C suffix to the string resource, and the top bar receives the
        // list's scroll state.
        BmxTopBarWithBackAndClose(
            onCloseClick = onDismiss,
            title = "${stringResource(id = R.string.temperature)} ${if (unit == TemperatureUnit.FAHRENHEIT) "(°F)" else "(°C)"}",
            state = lazyListState,
            modifier = Modifier.padding(vertical = ButterflyThemeAccessor.dimens.spacing.small)
        )

        divider()

        // Weight gives the list all the leftover height, so the save button stays on screen below
        // it.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            items(
                count = temperatureList.size,
                key = { index -> itemKey(index, temperatureList[index]) }
            ) { index ->
                val temperature = temperatureList[index]
                BmxListItem(
                    title = temperature.formatTemperature(unit),
                    showDivider = index < temperatureList.size - 1,
                    trailingContent = SegmentedIcon.Checkmark(selectedTemperature == temperature),
                    onClick = { selectedTemperature = temperature }
                )
            }
        }

        divider()

        BmxPrimaryButton(
            text = stringResource(id = R.string.save),
            modifier = Modifier
                .padding(
                    top = ButterflyThemeAccessor.dimens.spacing.medium,
                    bottom = ButterflyThemeAccessor.dimens.spacing.medium
                )
                .align(Alignment.CenterHorizontally),
            onClick = { onSelectTemperature(selectedTemperature) }
        )
    }
}

/**
 * The key depends only on the position, so equal temperatures at different indexes still get
 * distinct keys.
 */
private fun itemKey(index: Int, @Suppress("UNUSED_PARAMETER") temperature: Double) = index

/**
 * Fahrenheit truncates toward zero, so 72.9 shows as "72°". Celsius prints the Double as it is, so
 * 20.0 shows as "20.0°".
 */
private fun Double.formatTemperature(unit: TemperatureUnit): String {
    return when (unit) {
        TemperatureUnit.FAHRENHEIT -> "${toInt()}°"
        TemperatureUnit.CELSIUS -> "${this}°"
    }
}

// Fahrenheit options go in whole degrees, Celsius options in half degrees.
private fun buildTemperatureOptions(min: Double, max: Double, unit: TemperatureUnit): List<Double> {
    val options = mutableListOf<Double>()
    when (unit) {
        TemperatureUnit.FAHRENHEIT -> {
            // Both bounds truncate toward zero, so 60.7 to 80.2 gives 60 through 80. If min is
            // above max, the range is empty.
            val minInt = min.toInt()
            val maxInt = max.toInt()
            for (value in minInt..maxInt) {
                options.add(value.toDouble())
            }
        }
        TemperatureUnit.CELSIUS -> {
            // Steps start from min itself, not from a rounded value. So 19.8 to 21.0 gives 19.8,
            // 20.3 and 20.8. If min is above max, the list is empty.
            var value = min
            while (value <= max) {
                options.add(value)
                value += 0.5
            }
        }
    }
    return options
}
