/*
 * Builds a details header whose start and end slots each hold a row of action widgets. Calls pass
 * down one chain: singleActionHeader hands its optional actions to the nullable overload, which
 * wraps each in a list of zero or one item. That overload calls the list overload, which passes
 * title, alignment and color straight to DetailsHeader. The private rows fill the slots, padding
 * the outer edge and spacing each action.
 */
package component.header

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor as AppTheme

@Composable
fun BmxDetailsActionHeader(
    title: String,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    color: Color = AppTheme.colors.background.topBar,
    leadingActions: List<ActionWidget> = emptyList(),
    trailingActions: List<ActionWidget> = emptyList(),
) {
    // The slot lambdas capture the lists, so an empty list still composes a row that holds only
    // its 24dp padding.
    DetailsHeader(
        modifier = modifier,
        title = title,
        alignment = alignment,
        color = color,
        startContent = { leadingActionsRow(actions = leadingActions) },
        endContent = { trailingActionsRow(actions = trailingActions) },
    )
}

// Single-action variant: a missing action becomes an empty list.
@Composable
fun BmxDetailsActionHeader(
    title: String,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    color: Color = AppTheme.colors.background.topBar,
    leadingAction: ActionWidget? = null,
    trailingAction: ActionWidget? = null,
) {
    BmxDetailsActionHeader(
        title = title,
        modifier = modifier,
        alignment = alignment,
        color = color,
        leadingActions = listOfNotNull(leadingAction),
        trailingActions = listOfNotNull(trailingAction),
    )
}

/**
 * `BmxDetailsActionHeader.singleActionHeader(...)`: the header with one action, a back action at
 * its start or another action at its end.
 */
object BmxDetailsActionHeader {
    /**
     * Alignment and color stay at their defaults, and naming leadingAction makes the call resolve
     * to the nullable overload.
     */
    @Composable
    fun singleActionHeader(
        title: String,
        modifier: Modifier = Modifier,
        backAction: ActionWidget? = null,
        action: ActionWidget? = null,
    ) = BmxDetailsActionHeader(title = title, modifier = modifier, leadingAction = backAction, trailingAction = action)
}

@Composable
private fun leadingActionsRow(actions: List<ActionWidget>) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .padding(start = 24.dp),
    ) {
        // Each action gets a fresh Modifier, not the header's, and is followed by a 6dp spacer, so
        // two actions lay out as 24dp, action, 6dp, action, 6dp.
        actions.forEach { action ->
            action.Widget(modifier = Modifier)

            Spacer(modifier = Modifier.width(6.dp))
        }
    }
}

@Composable
private fun trailingActionsRow(actions: List<ActionWidget>) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .padding(end = 24.dp),
    ) {
        // As in the leading row, the spacer follows every action, so the last action sits 30dp
        // from the end edge: the 6dp spacer plus the 24dp padding.
        actions.forEach { action ->
            action.Widget(

                modifier = Modifier,
            )

            Spacer(modifier = Modifier.width(6.dp))
        }
    }
}
