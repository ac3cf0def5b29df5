/*
 * Renders the day-picking step of an amenity reservation flow from one shared booking view state.
 * ReservationDaySelectionScreen collects that state from AmenityReservationSharedViewModel and
 * passes it down. Month paging, the duration filter and taps on days go back to handleUiEvent as
 * BookingSharedUiEvent values, so the composables here keep no booking data of their own. The
 * filter bar inside the top bar, the day list in the body and the footer all read the same fields:
 * selectedMonth, filteredDays, selectedDay, the amenity's limits and timeZone. The only local
 * state is whether the discard sheet is open; the footer's Next button calls onDaySelected
 * directly, without going through the view model.
 */
package com.elnorel.elnorel.feature.amenity.reservation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ContentAlpha
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import analytics.events.startOfMonth

import theme.ThemeTokens

import button.PrimaryButton

import app.component.BmxChipDropdown as ChipDropdown
import app.component.DropdownMenuChoice

import app.ui.compose.BmxCircleLoader as CircleLoader

import topbar.TopBarWithBackAndClose

import feature.amenity.component.AmenityBottomBar

import r8.AmenityReservationEmptyState

import reservation.DiscardReservationSheet as showDiscardReservationSheet

import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.amenity.utils.AmenityDateFormat
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.utils.TrackScreenViewEffect

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.min

/**
 * Gap in hours between the duration chip's options; FilterBar also uses it as the smallest maximum
 * duration for which the chip is shown.
 */
private const val DURATION_STEP_HOURS = 2
/**
 * Upper cap on the hour values the duration chip offers, whatever the amenity allows.
 */
private const val MAX_DURATION_HOURS_UI = 6

/**
 * Zero hours stands for "no duration filter" and gets its own label; any other count uses the
 * hours plural.
 */
@Composable
private fun durationLabel(hours: Int): String = when (hours) {
    0 -> stringResource(R.string.select_date_any_duration)
    else -> pluralStringResource(R.plurals.x_hours, hours, hours)
}

/**
 * Builds the duration filter options from the amenity's maximum duration and reports the picked
 * option as whole hours. The current label comes from selectedHours, so the chip shows the value
 * held in state rather than remembering the pick itself.
 */
@Composable
private fun DurationChip(
    selectedHours: Int,
    maxReservationDurationMillis: Long,
    onDurationSelected: (Int) -> Unit
) {
    // Use the full 0..MAX_DURATION_HOURS_UI range when no maximum duration is set (0).
    val maxHours = if (maxReservationDurationMillis > 0) {
        // toHours truncates, so 90 minutes (5,400,000 ms) gives 1 hour, not 2.
        TimeUnit.MILLISECONDS.toHours(maxReservationDurationMillis).toInt()
    } else {
        MAX_DURATION_HOURS_UI
    }
    // Options run from 0 in steps of 2 up to the smaller of 6 and maxHours. For example, a 5 hour
    // maximum gives 0, 2, 4, no maximum or 10 hours gives 0, 2, 4, 6, and a 1 hour maximum gives
    // only 0. The list is recomputed only when maxHours changes.
    val choiceValues = remember(maxHours) {
        (0..min(MAX_DURATION_HOURS_UI, maxHours) step DURATION_STEP_HOURS).toList()
    }
    // Labels are rebuilt in the same order as choiceValues, so an index into choices is also an
    // index into choiceValues.
    val choices = choiceValues.map { DropdownMenuChoice(durationLabel(it)) }
    Box {
        val label = durationLabel(selectedHours)
        ChipDropdown(
            text = label,
            choices = choices,
            onSelect = { choice ->
                val index = choices.indexOf(choice)
                if (index >= 0) {
                    // The picked choice is mapped back to its hour value by position; a choice
                    // that indexOf does not find (-1) is ignored.
                    onDurationSelected(choiceValues[index])
                }
            }
        )
    }
}

/**
 * Month navigation and the optional duration chip, shown together in one row under the top bar
 * title.
 */
@Composable
private fun FilterBar(
    state: BookingSharedViewState,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onDurationSelected: (Int) -> Unit
) {
    // With no selected month in state, the whole bar is skipped, not just the month label.
    val month = state.selectedMonth ?: return

    // The formatter is created once per composition with the locale current at that time.
    val monthFormat = remember { SimpleDateFormat("MMM yyyy", Locale.getDefault()) }

    // Remembered with no key, so the start of the month is taken once and does not move while this
    // bar stays composed.
    val currentMonthStart = remember {
        val cal = Calendar.getInstance()
        cal.startOfMonth()
    }

    // Previous is enabled unless the month before the shown one falls before currentMonthStart.
    // For example, when the current month is shown, the previous month is earlier and the button
    // is disabled; one month ahead, it is enabled.
    val canGoPrevious = remember(month) {
        // The clone keeps add from shifting the Calendar held in state.
        val previousMonth = (month.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        !previousMonth.before(currentMonthStart)
    }

    // Hide the duration chip when the maximum duration is set below two hours.
    val maxDurationMillis = state.amenity?.maxReservationDurationMillis ?: 0L
    // For example, 90 minutes gives maxHours 1 and hides the chip, while 0 (no limit) or 2 hours
    // and more shows it.
    val maxHours = TimeUnit.MILLISECONDS.toHours(maxDurationMillis).toInt()
    val hasDurationOptions = maxDurationMillis == 0L || maxHours >= DURATION_STEP_HOURS

    Row(
        Modifier
            .fillMaxWidth()
            .background(ThemeTokens.colors.headerBackground())
            .padding(
                horizontal = ThemeTokens.dimens.spacing().medium(),
                vertical = ThemeTokens.dimens.spacing().medium()
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The disabled look comes from both enabled and the lowered icon alpha.
        IconButton(onClick = onPreviousMonth, enabled = canGoPrevious) {
            Icon(
                imageVector = Icons.Default.ChevronLeft,
                contentDescription = null,
                modifier = Modifier.alpha(if (canGoPrevious) 1f else ContentAlpha.disabled),
                tint = ThemeTokens.colors.accent().primary
            )
        }
        Text(
            text = monthFormat.format(month.time),
            color = ThemeTokens.colors.textPrimary(),
            style = ThemeTokens.typography.subtitle()
        )
        // No upper bound on months is checked here, so Next is always enabled.
        IconButton(onClick = onNextMonth) {
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                tint = ThemeTokens.colors.accent().primary
            )
        }
        // The weighted spacer pushes the duration chip to the row's end.
        Spacer(Modifier.weight(1f))
        if (hasDurationOptions) {
            DurationChip(
                selectedHours = state.durationFilterHours,
                maxReservationDurationMillis = maxDurationMillis,
                onDurationSelected = onDurationSelected
            )
        }
    }
}

/**
 * Bottom bar that summarises the chosen day and leads to the next step.
 */
@Composable
private fun FooterBar(
    state: BookingSharedViewState,
    onNext: () -> Unit
) {
    val selected = state.selectedDay
    val dateLabel = selected?.let { AmenityDateFormat.SHORT.format(it.day, timeZone = state.timeZone) }
    val maxDurationMillis = state.amenity?.maxReservationDurationMillis ?: 0L
    // Null while no day is selected; otherwise the same "up to" text the list row shows for that
    // day.
    val maxSlotText = selected?.let {
        stringResource(
            R.string.select_date_duration_up_to,
            formatDayDuration(it, maxDurationMillis, state.amenity?.schedulingIncrement ?: 0)
        )
    }

    AmenityBottomBar {
        // Without a selection, a hint is shown instead of the date and duration; the orEmpty calls
        // below cover the nulls only as a type fallback.
        if (selected == null) {
            Text(
                text = stringResource(R.string.select_date_no_date_selected),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = ThemeTokens.dimens.spacing().tiny()),
                color = ThemeTokens.colors.textSecondary(),
                style = ThemeTokens.typography.caption(),
                textAlign = TextAlign.Center
            )
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = dateLabel.orEmpty(),
                    color = ThemeTokens.colors.textPrimary(),
                    style = ThemeTokens.typography.subtitle()
                )
                Spacer(Modifier.size(ThemeTokens.dimens.spacing().small()))
                Text(
                    text = stringResource(R.string.parenthesized, maxSlotText.orEmpty()),
                    color = ThemeTokens.colors.textSecondary(),
                    style = ThemeTokens.typography.caption()
                )
            }
        }
        Spacer(Modifier.height(ThemeTokens.dimens.spacing().medium()))
        // Next stays disabled until a day is selected.
        PrimaryButton(
            text = stringResource(R.string.next),
            onClick = onNext,
            enabled = selected != null
        )
    }
}

/**
 * Turns a day's bookable slot count into a readable length: slots times the scheduling increment,
 * shown in hours or minutes. For example, a 900 s increment is 900,000 ms, and 6 slots give
 * 5,400,000 ms, which reads as 1 hour.
 */
@Composable
private fun formatDayDuration(
    day: BmxReservableDay,
    maxDurationMillis: Long,
    schedulingIncrementSeconds: Int
): String {
    val incrementMillis = TimeUnit.SECONDS.toMillis(schedulingIncrementSeconds.toLong())
    // A negative product from getMaxBookableSlots is clamped to 0, which then reads as 0 minutes.
    val totalMillis = (day.getMaxBookableSlots(maxDurationMillis, incrementMillis) * incrementMillis)
        .coerceAtLeast(0)
    val hours = TimeUnit.MILLISECONDS.toHours(totalMillis).toInt()
    val minutes = (TimeUnit.MILLISECONDS.toMinutes(totalMillis) % 60).toInt()
    // When there is at least one whole hour, leftover minutes are dropped, so 1 h 30 min shows as
    // 1 hour; minutes show only below an hour, such as 2 slots of 15 minutes giving 30 minutes.
    return if (hours > 0) {
        pluralStringResource(R.plurals.x_hours, hours, hours)
    } else {
        pluralStringResource(R.plurals.x_minutes, minutes, minutes)
    }
}

/**
 * One row in the day list; its look and whether it reacts to taps depend on selection and on
 * hasAvailableSlot.
 */
@Composable
private fun ReservableDayItem(
    day: BmxReservableDay,
    selected: Boolean,
    maxDurationMillis: Long,
    schedulingIncrementSeconds: Int,
    onClick: () -> Unit,
    timeZone: TimeZone
) {
    // Selected is checked first, so a selected day gets the accent colours even if it has no
    // available slot.
    val background = when {
        selected -> ThemeTokens.colors.accent().primary
        day.hasAvailableSlot() -> ThemeTokens.colors.availableBackground()
        else -> Color.Transparent
    }
    val primaryText = when {
        selected -> ThemeTokens.colors.onAccent()
        day.hasAvailableSlot() -> ThemeTokens.colors.textPrimary()
        else -> ThemeTokens.colors.textSecondary()
    }
    val secondaryText = when {
        selected -> ThemeTokens.colors.onAccent()
        day.hasAvailableSlot() -> ThemeTokens.colors.availableText()
        else -> ThemeTokens.colors.textSecondary()
    }

    val availabilityText = if (day.hasAvailableSlot()) {
        stringResource(
            R.string.select_date_duration_up_to,
            formatDayDuration(day, maxDurationMillis, schedulingIncrementSeconds)
        )
    } else {
        stringResource(R.string.unavailable)
    }

    // Only days with an available slot are clickable; unavailable rows show "unavailable" and
    // ignore taps.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(ThemeTokens.shapes.card())
            .background(background)
            .clickable(enabled = day.hasAvailableSlot(), onClick = onClick)
            .padding(
                horizontal = ThemeTokens.dimens.spacing().large(),
                vertical = ThemeTokens.dimens.spacing().medium()
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The day is formatted in the state's time zone rather than the device's.
        Text(
            text = AmenityDateFormat.SHORT.format(day.day, false, timeZone),
            color = primaryText,
            style = ThemeTokens.typography.body()
        )
        Spacer(Modifier.weight(1f))
        Text(
            text = availabilityText,
            color = secondaryText,
            style = ThemeTokens.typography.caption()
        )
    }
}

/**
 * Scrollable list of the filtered days; it forwards taps on a day as the picked day.
 */
@Composable
private fun ReservableDaysList(
    days: List<BmxReservableDay>,
    selectedDay: BmxReservableDay?,
    maxDurationMillis: Long,
    schedulingIncrementSeconds: Int,
    onDaySelected: (BmxReservableDay) -> Unit,
    listState: LazyListState,
    timeZone: TimeZone
) {
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(
            horizontal = ThemeTokens.dimens.spacing().medium(),
            vertical = ThemeTokens.dimens.spacing().small()
        ),
        verticalArrangement = Arrangement.spacedBy(ThemeTokens.dimens.spacing().medium())
    ) {
        // Each day's timestamp is its item key, so the days must have distinct timestamps, as
        // LazyColumn rejects repeated keys.
        items(
            items = days,
            key = { it.day.timeInMillis }
        ) { day ->
            val selected = selectedDay?.day?.timeInMillis == day.day.timeInMillis
            // Selection is matched by timestamp, not by object, so a newly loaded list still
            // highlights the same day.
            ReservableDayItem(
                day = day,
                selected = selected,
                maxDurationMillis = maxDurationMillis,
                schedulingIncrementSeconds = schedulingIncrementSeconds,
                onClick = { onDaySelected(day) },
                timeZone = timeZone
            )
        }
    }
}

/**
 * Screen layout: top bar with the filter bar, a body chosen by load state, the footer, and the
 * discard sheet.
 */
@Composable
private fun ReservationDaySelectionContent(
    state: BookingSharedViewState,
    onNavigateBack: () -> Unit,
    onEvent: (BookingSharedUiEvent) -> Unit,
    onDaySelected: () -> Unit
) {
    // Only local state; true while the discard sheet is shown.
    val showDiscardSheet = remember { mutableStateOf(false) }

    // The same list state goes to the top bar and to the day list.
    val listState = rememberLazyListState()

    Scaffold(
        topBar = {
            TopBarWithBackAndClose(
                state = listState,
                modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                title = stringResource(R.string.select_date),
                onBackClick = { showDiscardSheet.value = true }
            ) {
                // Month and duration changes go only to the view model as events; the new month or
                // filter comes back through state.
                FilterBar(
                    state = state,
                    onPreviousMonth = { onEvent(BookingSharedUiEvent.ShowPreviousMonth) },
                    onNextMonth = { onEvent(BookingSharedUiEvent.ShowNextMonth) },
                    onDurationSelected = { onEvent(BookingSharedUiEvent.DurationFilter(it)) }
                )
            }
        },
        bottomBar = { FooterBar(state, onDaySelected) },
        containerColor = ThemeTokens.colors.screenBackground(),
        contentColor = ThemeTokens.colors.textPrimary()
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Checked in order: loading first, then error, then an empty filtered list; the
                // day list is shown only when none of these holds.
                when {
                    state.monthLoadState is BookingSharedViewState.MonthLoadState.MonthLoadStateLoading ->
                        CircleLoader(modifier = Modifier.align(Alignment.Center))

                    state.monthLoadState is BookingSharedViewState.MonthLoadState.MonthLoadStateError ->
                        AmenityReservationEmptyState(
                            text = stringResource(R.string.general_error),
                            modifier = Modifier.align(Alignment.Center)
                        )

                    // Reached only after loading succeeds, when filtering left no days.
                    state.filteredDays.isEmpty() ->
                        AmenityReservationEmptyState(
                            text = stringResource(R.string.select_date_no_results),
                            modifier = Modifier.align(Alignment.Center)
                        )

                    else -> ReservableDaysList(
                        days = state.filteredDays,
                        selectedDay = state.selectedDay,
                        maxDurationMillis = state.amenity?.maxReservationDurationMillis ?: 0L,
                        schedulingIncrementSeconds = state.amenity?.schedulingIncrement ?: 0,
                        onDaySelected = { onEvent(BookingSharedUiEvent.SelectDay(it)) },
                        listState = listState,
                        timeZone = state.timeZone
                    )
                }
            }
        }
    }
    // Back only opens this sheet; onNavigateBack runs only from its discard action, and both
    // actions close the sheet first.
    if (showDiscardSheet.value) {
        showDiscardReservationSheet(
            onDiscard = {
                showDiscardSheet.value = false
                onNavigateBack()
            },
            onCancel = { showDiscardSheet.value = false }
        )
    }
}

/**
 * Public entry point that connects the shared view model to the stateless content.
 */
@Composable
fun ReservationDaySelectionScreen(
    sharedViewModel: AmenityReservationSharedViewModel,
    onNavigateBack: () -> Unit,
    onDaySelected: () -> Unit
) {
    // State is collected with lifecycle awareness, so the screen recomposes from each new state
    // while it is active.
    val state by sharedViewModel.state.collectAsStateWithLifecycle()
    // Records a screen view for the day selection step.
    TrackScreenViewEffect(ScreenId.RESERVE_AMENITY_DAY_SELECTION)
    ReservationDaySelectionContent(
        state = state,
        onNavigateBack = onNavigateBack,
        onEvent = sharedViewModel::handleUiEvent,
        onDaySelected = onDaySelected
    )
}
