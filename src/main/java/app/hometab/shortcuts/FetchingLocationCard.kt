/*
 * Shows a loading card while location is being fetched. The card holds a spinner, a title, an
 * optional subtitle and a message with a distance. FetchingLocationCard formats the distance,
 * given in feet, as feet or miles. It passes that text and the subtitle flag to
 * FetchingLocationCardContent, which lays them out in a themed column.
 */
package app.hometab.shortcuts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import analytics.events.DistanceConverter

import app.theme.ButterflyThemeAccessor

import com.elnorel.elnorel.R

/**
 * Uses the same thresholds as the allow-location card. For example, 300 gives the feet string with
 * 300, 5280 gives the singular mile string with 1, and 6000 gives the plural string through
 * DistanceConverter.toMiles.
 */
@Composable
fun FetchingLocationCard(
    showIncrementalDistance: Boolean,
    distance: Int,
    modifier: Modifier = Modifier
) {
    // 5280 feet make one mile
    val text = if (distance < 5280) {
        stringResource(R.string.format_distance_feet, distance)
    } else if (distance == 5280) {
        stringResource(R.string.format_distance_mile, 1)
    } else {
        stringResource(R.string.format_distance_miles, DistanceConverter.toMiles(distance))
    }
    Card(
        modifier,
        shape = ButterflyThemeAccessor.shapes.card,
        backgroundColor = ButterflyThemeAccessor.colors.background.card
    ) {
        // Only the formatted text and the flag reach the content.
        FetchingLocationCardContent(showIncrementalDistance, text)
    }
}

@Composable
private fun FetchingLocationCardContent(
    showIncrementalDistance: Boolean,
    distance: String
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(ButterflyThemeAccessor.dimens.spacing.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // No size or color is set, so the indicator keeps the library defaults.
        CircularProgressIndicator()
        // The top padding separates the title from the spinner.
        Text(
            text = stringResource(id = R.string.fetching_location_card_title),
            modifier = Modifier
                .padding(
                    top = ButterflyThemeAccessor.dimens.spacing.large,
                    bottom = ButterflyThemeAccessor.dimens.spacing.extraSmall
                ),
            color = ButterflyThemeAccessor.colors.text.primary,
            style = ButterflyThemeAccessor.typography.title
        )
        // When the flag is false, the message follows the title directly.
        if (showIncrementalDistance) {
            Text(
                text = stringResource(id = R.string.fetching_location_card_subtitle),
                modifier = Modifier
                    .padding(bottom = ButterflyThemeAccessor.dimens.spacing.small),
                color = ButterflyThemeAccessor.colors.text.primary,
                style = ButterflyThemeAccessor.typography.body
            )
        }
        // Here distance is the already formatted string, not a number.
        Text(
            text = stringResource(id = R.string.fetching_location_card_message, distance),
            color = ButterflyThemeAccessor.colors.text.primary,
            style = ButterflyThemeAccessor.typography.caption
        )
    }
}
