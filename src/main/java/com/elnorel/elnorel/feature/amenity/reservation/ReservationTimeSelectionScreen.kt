/*
 * Lets the user pick a run of time slots within one selected day for an amenity reservation. State
 * flows from the shared view model into stateless composables, and user actions go back as
 * BookingSharedUiEvent values (ToggleTimeslot, ClearSelection), so the view model owns the
 * selection. The content derives a slot cap from the amenity's maximum duration and scheduling
 * increment. It shows that cap with a Clear button in the top bar, a checkbox list of slots and a
 * footer summarizing the chosen range. isTimeslotSelectable enables a slot outside the current
 * selection only when the span stays under the cap and every slot in between is available. Back
 * clears the selection before navigating, and close first asks for confirmation in a discard
 * dialog.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.amenity.preview.formatTimeRange
import app.component.Checkbox
import app.component.CheckboxStyle
import theme.AppTheme as ButterflyThemeAccessor
import app.ui.button.BmxPrimaryButton as PrimaryButton
import app.ui.button.BmxTextOnlyButton as TextOnlyButton

import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.amenity.utils.AmenityDateFormat
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableTimeslot
import com.elnorel.elnorel.utils.TrackScreenViewEffect

import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose
import reservation.DiscardReservationSheet as DiscardReservationDialog
import r8.AmenityReservationEmptyState
import feature.amenity.component.AmenityBottomBar

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 *  Users use this screen to select the time range for their amenity reservations.
 */
@Composable
fun ReservationTimeSelectionScreen(
    sharedViewModel: AmenityReservationSharedViewModel,
    onNavigateBack: () -> Unit,
    onTimeSelected: () -> Unit,
    onDiscard: () -> Unit,
) {
    val uiState by sharedViewModel.state.collectAsStateWithLifecycle()

    TrackScreenViewEffect(ScreenId.RESERVE_AMENITY_TIME_SELECTION)
    // The same lambda serves the system back gesture and the top bar's back arrow, so both paths
    // clear the selection before leaving.
    val onBack = {
        sharedViewModel.handleUiEvent(BookingSharedUiEvent.ClearSelection)
        onNavigateBack()
    }
    BackHandler(onBack = onBack)

    ReservationTimeSelectionContent(
        state = uiState,
        onDiscard = onDiscard,
        onEvent = sharedViewModel::handleUiEvent,
        onReview = onTimeSelected,
        onBackPressed = onBack,
    )
}

@Composable
private fun ReservationTimeSelectionContent(
    state: BookingSharedViewState,
    onDiscard: () -> Unit,
    onEvent: (BookingSharedUiEvent) -> Unit,
    onReview: () -> Unit,
    onBackPressed: () -> Unit,
) {
    // The dialog's visibility lives in local remembered state, not in the shared view state, so it
    // resets whenever this composable leaves composition.
    var showDiscardDialog by remember { mutableStateOf(false) }
    // One list state goes to both the top bar and the LazyColumn, so the bar can observe the
    // list's scroll position.
    val listState = rememberLazyListState()
    val day = state.selectedDay
    // The amenity gives its maximum duration in milliseconds
    val maxDuration = state.amenity?.maxReservationDurationMillis ?: 0L
    // Both arguments are in milliseconds: the scheduling increment is read as seconds and
    // converted, so 1800 becomes 1,800,000. A missing amenity gives 0 for both, and a missing day
    // gives a cap of 0. With a cap of 0, only slots inside an existing selection stay selectable
    // once something is picked.
    val maxSlots = day?.getMaxBookableSlots(maxDuration, TimeUnit.SECONDS.toMillis((state.amenity?.schedulingIncrement ?: 0).toLong())) ?: 0
    val colors = ButterflyThemeAccessor.colors

    Scaffold(
        topBar = {
            BmxTopBarWithBackAndClose(
                state = listState,
                modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                title = stringResource(R.string.select_time),
                onCloseClick = { showDiscardDialog = true },
                onBackClick = onBackPressed,
            ) {
                // The counter sits under the top bar, and its Clear button is enabled only while
                // at least one slot is selected.
                CounterRow(
                    count = maxSlots,
                    enabled = state.selectedTimeslots.isNotEmpty(),
                    onClear = { onEvent(BookingSharedUiEvent.ClearSelection) },
                )
            }
        },
        bottomBar = {
            FooterBar(
                state = state,
                isError = state.isTimeslotSelectionGapped,
                onReview = onReview,
            )
        },
        backgroundColor = colors.screenBackground(),
        contentColor = colors.textPrimary(),
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // A missing day and a day with no slots both fall back to the centered empty-state
                // message.
                if (day == null || day.timeSlots.isEmpty()) {
                    AmenityReservationEmptyState(
                        text = stringResource(R.string.reservation_no_available_times),
                        modifier = Modifier.align(Alignment.Center),
                    )
                } else {
                    // Clicks only send ToggleTimeslot; whether the slot is added or removed is
                    // decided by the view model.
                    TimeslotList(
                        day = day,
                        selectedTimeslots = state.selectedTimeslots,
                        maxSlots = maxSlots,
                        isGapped = state.isTimeslotSelectionGapped,
                        onTimeslotClick = { onEvent(BookingSharedUiEvent.ToggleTimeslot(it)) },
                        listState = listState,
                        timeZone = state.timeZone,
                    )
                }
            }
        }
    }

    if (showDiscardDialog) {
        // The first lambda confirms, closing the dialog and then discarding the reservation; the
        // second only closes the dialog.
        DiscardReservationDialog(
            {
                showDiscardDialog = false
                onDiscard()
            },
            { showDiscardDialog = false },
        )
    }
}

@Composable
private fun TimeslotList(
    day: BmxReservableDay,
    selectedTimeslots: List<BmxReservableTimeslot>,
    maxSlots: Int,
    isGapped: Boolean,
    onTimeslotClick: (BmxReservableTimeslot) -> Unit,
    listState: LazyListState,
    timeZone: TimeZone,
) {
    val timeslots = day.timeSlots
    // Finds the earliest selected slot by start time and maps it to its position in the day's list
    // through equality-based indexOf. It yields -1 when nothing is selected or the slot is not in
    // this day. It is recomputed only when the selection or the day changes.
    val minSelectedIndex = remember(selectedTimeslots, day) {
        selectedTimeslots.minByOrNull { it.start.timeInMillis }
            ?.let { timeslots.indexOf(it) } ?: -1
    }
    // Mirrors the minimum lookup for the latest selected slot; together the two indices bound the
    // selected span.
    val maxSelectedIndex = remember(selectedTimeslots, day) {
        selectedTimeslots.maxByOrNull { it.start.timeInMillis }
            ?.let { timeslots.indexOf(it) } ?: -1
    }

    LazyColumn(
        state = listState,
    ) {
        // Items are keyed by start time in milliseconds, so each slot in a day must have a
        // distinct start or LazyColumn rejects the duplicate keys.
        items(
            count = timeslots.size,
            key = { timeslots[it].start.timeInMillis },
        ) { index ->
            val timeslot = timeslots[index]
            // This matches index unless the list holds equal slots, in which case indexOf returns
            // the first match.
            val indexInDay = timeslots.indexOf(timeslot)
            val isSelectable = isTimeslotSelectable(
                timeslot = timeslot,
                indexInDay = indexInDay,
                minSelectedIndex = minSelectedIndex,
                maxSelectedIndex = maxSelectedIndex,
                maxSlots = maxSlots,
                day = day,
            )
            val isSelected = timeslot in selectedTimeslots
            // The gap error marks only the selected slots, not the unselected ones between them.
            val gapped = isGapped && isSelected

            TimeslotItem(
                timeslot = timeslot,
                isSelected = isSelected,
                isSelectable = isSelectable,
                isGapped = gapped,
                onClick = { onTimeslotClick(timeslot) },
                timeZone = timeZone,
            )
        }
    }
}

@Composable
private fun TimeslotItem(
    timeslot: BmxReservableTimeslot,
    isSelected: Boolean,
    isSelectable: Boolean,
    isGapped: Boolean,
    onClick: () -> Unit,
    timeZone: TimeZone,
) {
    val colors = ButterflyThemeAccessor.colors
    val dimens = ButterflyThemeAccessor.dimens
    val typography = ButterflyThemeAccessor.typography
    // Precedence is error color for a gapped selection, then secondary color for rows that are
    // neither selectable nor selected. Everything else uses primary, including a selected slot
    // that can no longer be selected.
    val textColor = when {
        isGapped -> colors.text().error()
        !isSelectable && !isSelected -> colors.textSecondary()
        else -> colors.textPrimary()
    }

    // The formatter takes the reservation's time zone so times show in that zone, not the
    // device's, for example "9:30 AM". It is rebuilt only when the zone changes.
    val timeFormatter = remember(timeZone) {
        SimpleDateFormat("h:mm a", Locale.getDefault()).apply {
            this.timeZone = timeZone
        }
    }
    var text = "${timeFormatter.format(timeslot.start.time)} - ${timeFormatter.format(timeslot.end.time)}"
    // Unavailable slots still appear in the list, labeled with a suffix; isTimeslotSelectable
    // keeps them disabled.
    if (!timeslot.isAvailable) {
        text += " (${stringResource(R.string.unavailable)})"
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = isSelectable, onClick = onClick)
            .padding(
                horizontal = dimens.spacing().medium(),
                vertical = dimens.spacing().small(),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = isSelected,
            onCheckedChange = { onClick() },
            enabled = isSelectable,
            colors = if (isGapped) {
                CheckboxStyle.ErrorCheckboxStyle
            } else {
                CheckboxStyle.DefaultCheckboxStyle
            },
        )
        Spacer(modifier = Modifier.size(dimens.spacing().medium()))
        Text(
            text = text,
            color = textColor,
            style = typography.body(),
        )
    }
}

@Composable
private fun CounterRow(
    count: Int,
    enabled: Boolean,
    onClear: () -> Unit,
) {
    val colors = ButterflyThemeAccessor.colors
    val dimens = ButterflyThemeAccessor.dimens
    val typography = ButterflyThemeAccessor.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = colors.palette().surface(),
            )
            .padding(
                horizontal = dimens.spacing().large(),
                vertical = dimens.spacing().medium(),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cap is formatted into the caption string, and the text takes the remaining width so
        // the Clear button stays at the end.
        Text(
            text = stringResource(R.string.select_time_max_slots, count),
            modifier = Modifier.weight(1f),
            color = colors.textPrimary(),
            style = typography.caption(),
        )
        TextOnlyButton(
            text = stringResource(R.string.clear),
            onClick = onClear,
            enabled = enabled,
        )
    }
}

@Composable
private fun FooterBar(
    state: BookingSharedViewState,
    isError: Boolean,
    onReview: () -> Unit,
) {
    // Sorting by start lets first and last define the displayed range. Selecting the 10:00, 9:00
    // and 9:30 slots shows 9:00 to the end of the 10:00 slot.
    val sortedTimeslots = state.selectedTimeslots.sortedWith { a, b ->
        compareValues(a.start.timeInMillis, b.start.timeInMillis)
    }
    val selectedDay = state.selectedDay
    // When the selection is gapped, an error message replaces the date; without a selected day the
    // label is empty.
    val dayLabel = when {
        isError -> stringResource(R.string.select_time_error)
        selectedDay != null -> AmenityDateFormat.SHORT.format(
            day = selectedDay.day,
            timeZone = state.timeZone,
        )
        else -> ""
    }
    // The range is hidden while the selection is in error or empty, and the Review button is
    // disabled under the same condition.
    val rangeText = if (!isError && sortedTimeslots.isNotEmpty()) {
        formatTimeRange(
            start = sortedTimeslots.first().start,
            end = sortedTimeslots.last().end,
            tz = state.timeZone,
        )
    } else null
    val enabled = !isError && sortedTimeslots.isNotEmpty()

    AmenityBottomBar {
        val dimens = ButterflyThemeAccessor.dimens
        val colors = ButterflyThemeAccessor.colors
        val typography = ButterflyThemeAccessor.typography
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = dayLabel,
                color = if (isError) colors.text().error() else colors.textPrimary(),
                style = typography.body(),
            )
            if (rangeText != null) {
                Spacer(modifier = Modifier.size(dimens.spacing().small()))
                Text(
                    text = rangeText,
                    color = colors.textSecondary(),
                    style = typography.caption(),
                )
            }
        }
        Spacer(modifier = Modifier.height(dimens.spacing().medium()))
        PrimaryButton(
            text = stringResource(R.string.review),
            onClick = onReview,
            enabled = enabled,
        )
    }
}

private fun isTimeslotSelectable(
    timeslot: BmxReservableTimeslot,
    indexInDay: Int,
    minSelectedIndex: Int,
    maxSelectedIndex: Int,
    maxSlots: Int,
    day: BmxReservableDay,
): Boolean {
    // An unavailable slot is never selectable, whatever the selection.
    if (!timeslot.isAvailable) return false
    // With nothing selected, any available slot can start a selection.
    if (minSelectedIndex == -1) return true // nothing selected
    // Slots inside the current span stay selectable so they can be toggled off.
    if (minSelectedIndex <= indexInDay && indexInDay <= maxSelectedIndex) return true
    if (indexInDay > maxSelectedIndex) {
        // Future time
        return when {
            // Measures the span from the earliest selected index to the candidate. With min 2, max
            // 3 and a cap of 4, index 6 gives 4 and is refused, while index 5 gives 3 and goes on
            // to the availability check.
            indexInDay - minSelectedIndex >= maxSlots -> false
            else -> {
                var canSelect = true
                // Every slot from just after the current end up to the candidate must be
                // available, so the extension never crosses an unavailable slot.
                for (i in (maxSelectedIndex + 1)..indexInDay) {
                    if (!day.timeSlots[i].isAvailable) {
                        canSelect = false
                        break
                    }
                }
                canSelect
            }
        }
    } else {
        // Past time
        return when {
            // Mirrors the forward case from the latest selected index. With max 5, min 4 and a cap
            // of 3, index 2 gives 3 and is refused, while index 3 gives 2 and is checked.
            maxSelectedIndex - indexInDay >= maxSlots -> false
            else -> {
                var canSelect = true
                // Checks the slots from the candidate up to, but not including, the earliest
                // selected one, so an earlier unavailable slot blocks extending backward.
                for (i in indexInDay until minSelectedIndex) {
                    if (!day.timeSlots[i].isAvailable) {
                        canSelect = false
                        break
                    }
                }
                canSelect
            }
        }
    }
}
