/*
 * Renders a card that asks the user to allow location access. It shows a distance, given in feet,
 * and a button whose tap is handed back to the caller. AllowLocationCard builds the distance text
 * and wraps AllowLocationCardContent in a themed Card. The content stacks a title, the message and
 * the button in one column.
 */
package app.hometab.shortcuts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import analytics.events.DistanceConverter

import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxPrimaryButton

import com.elnorel.elnorel.R

/**
 * distance is taken in feet. Below 5280 it is shown in feet, exactly 5280 uses the singular mile
 * string, and above that it is converted by DistanceConverter.toMiles; for example, 10560 takes
 * the plural-miles branch.
 */
@Composable
fun AllowLocationCard(
    distance: Int,
    onClickAllowLocation: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // 5280 feet make one mile
    val text = if (distance < 5280) {
        stringResource(R.string.format_distance_feet, distance)
    } else if (distance == 5280) {
        // Exactly one mile gets its own string with a literal 1, so the wording stays singular.
        stringResource(R.string.format_distance_mile, 1)
    } else {
        stringResource(R.string.format_distance_miles, DistanceConverter.toMiles(distance))
    }
    Card(
        modifier,
        shape = ButterflyThemeAccessor.shapes.card,
        backgroundColor = ButterflyThemeAccessor.colors.background.card
    ) {
        // Only the formatted text is passed down; the content never sees the raw number.
        AllowLocationCardContent(text, onClickAllowLocation)
    }
}

@Composable
private fun AllowLocationCardContent(message: String, onClickAllowLocation: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(ButterflyThemeAccessor.dimens.spacing.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.allow_location_card_title),
            modifier = Modifier
                .padding(bottom = ButterflyThemeAccessor.dimens.spacing.small),
            color = ButterflyThemeAccessor.colors.text.primary,
            style = ButterflyThemeAccessor.typography.body
        )
        // The formatted distance fills the format argument of the message string.
        Text(
            text = stringResource(id = R.string.allow_location_card_message, message),
            modifier = Modifier
                .padding(bottom = ButterflyThemeAccessor.dimens.spacing.extraSmall),
            color = ButterflyThemeAccessor.colors.text.primary,
            style = ButterflyThemeAccessor.typography.caption
        )
        // The wrapping lambda forwards each click to the caller's callback.
        BmxPrimaryButton(
            text = stringResource(id = R.string.allow_location),
            onClick = { onClickAllowLocation() }
        )
    }
}
