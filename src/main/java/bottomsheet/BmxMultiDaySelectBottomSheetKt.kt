/*
 * Shows a modal sheet where the user picks days of the week and saves the choice. The outer
 * function only styles the ModalBottomSheet and hands everything to the content function. The
 * content function keeps a pending selection in local Compose state. Toggling a row changes only
 * that local set. The caller's onConfirm gets a value only when Save is pressed, and closing the
 * sheet discards any unsaved toggles.
 */
package bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.component.ListItem
import app.component.HorizontalDivider
import app.component.SegmentedIcon
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxPrimaryButton
import topbar.TopBarWithBackAndClose as BmxBottomSheetHeader

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.DayOfTheWeek

/**
 * Bottom sheet for picking one or more days of the week.
 *
 * Days in [disabledDays] are shown checked and cannot be toggled; they are left out of the
 * list passed to [onConfirm].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BmxMultiDaySelectBottomSheet(
    selectedDays: List<DayOfTheWeek>,
    onConfirm: (List<DayOfTheWeek>) -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    disabledDays: List<DayOfTheWeek> = emptyList(),
    title: String? = null
) {
    // The same onDismissRequest closes the sheet on a swipe or outside tap and also backs the
    // header's close button.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        shape = ButterflyThemeAccessor.shapes.bottomSheet,
        containerColor = ButterflyThemeAccessor.colors.outline,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        MultiDaySelectContent(
            selectedDays = selectedDays,
            disabledDays = disabledDays,
            onConfirm = onConfirm,
            onDismissRequest = onDismissRequest,
            title = title
        )
    }
}

/**
 * The content can be used without the sheet wrapper. It never dismisses itself after Save, so the
 * caller decides whether to close after onConfirm.
 */
@Composable
fun MultiDaySelectContent(
    selectedDays: List<DayOfTheWeek>,
    disabledDays: List<DayOfTheWeek>,
    onConfirm: (List<DayOfTheWeek>) -> Unit,
    onDismissRequest: () -> Unit,
    title: String?
) {
    // The state is keyed on selectedDays, so if the caller passes an unequal list, unsaved toggles
    // are dropped and the selection restarts from the new list. Turning the list into a set also
    // merges any duplicate days.
    var state by remember(selectedDays) { mutableStateOf(selectedDays.toSet()) }
    val disabledSet = remember(disabledDays) { disabledDays.toSet() }

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // The header title is always the fixed "days" string. The optional title parameter appears
        // below it as secondary text.
        BmxBottomSheetHeader(
            state = null,
            modifier = Modifier.padding(
                vertical = ButterflyThemeAccessor.dimens.spacing.small
            ),
            title = stringResource(R.string.days),
            onCloseClick = onDismissRequest
        )
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.padding(
                    start = ButterflyThemeAccessor.dimens.spacing.medium,
                    end = ButterflyThemeAccessor.dimens.spacing.medium,
                    bottom = ButterflyThemeAccessor.dimens.spacing.medium
                ),
                color = ButterflyThemeAccessor.colors.textSecondary,
                style = ButterflyThemeAccessor.typography.bodyMedium
            )
        }
        HorizontalDivider.divider()

        // Rows follow the enum declaration order, not the order of selectedDays.
        DayOfTheWeek.entries.forEach { day ->
            val isDisabled = disabledSet.contains(day)
            // Disabled days are always shown as checked
            val isChecked = state.contains(day) || isDisabled
            // The enum's value is used as a string resource id for the row label.
            val label = stringResource(day.value)
            // A null click handler together with enabled = false makes disabled rows inert, so
            // they can never enter or leave the pending set.
            val onClick = if (isDisabled) {
                null
            } else {
                {
                    // Each tap assigns a new set, which triggers recomposition. For example,
                    // {MONDAY} becomes {MONDAY, TUESDAY} after tapping Tuesday and returns to
                    // {MONDAY} on a second tap.
                    state = if (state.contains(day)) {
                        state - day
                    } else {
                        state + day
                    }
                }
            }
            ListItem(
                title = label,
                enabled = !isDisabled,
                showDivider = true,
                trailingContent = SegmentedIcon.Checkmark(isChecked = isChecked),
                onClick = onClick
            )
        }

        // Disabled days are removed on save even if the caller listed them as selected. For
        // example, a selection of {MONDAY, TUESDAY} with TUESDAY disabled emits [MONDAY]. The list
        // can be empty, and its order follows the set's insertion order rather than week order.
        BmxPrimaryButton(
            text = stringResource(R.string.save),
            onClick = {
                onConfirm(state.filterNot { disabledSet.contains(it) })
            },
            modifier = Modifier
                .padding(
                    top = ButterflyThemeAccessor.dimens.spacing.medium,
                    bottom = ButterflyThemeAccessor.dimens.spacing.large
                )
                .align(Alignment.CenterHorizontally)
        )
    }
}
