/*
 * Renders a full-screen, scrollable prompt asking the user to allow location access, with a
 * message that embeds a distance given in feet. The distance is first turned into a localized
 * string by picking a feet, single-mile or plural-miles format, and that string then fills the
 * message text. Colours, spacing and typography all come from the theme accessor. Apart from
 * scroll position the screen keeps no state; the two callbacks go straight to the allow button and
 * the not-now text button, whose label comes from PermissionScreenLambdas.
 */
package app.permissions.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import analytics.events.DistanceConverter
import analytics.events.applyGradientFade
import theme.AppTheme as ButterflyThemeAccessor
import button.PrimaryButton
import com.elnorel.elnorel.R

/**
 * Callers decide what allowing or dismissing does; the composable only forwards the clicks and
 * formats distanceFeet for display.
 */
@Composable
fun LocationPermissionScreen(
    distanceFeet: Int,
    onClickAllowPermissions: () -> Unit,
    onClickNotNow: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 5280 feet make one mile
    val distanceText = when {
        // Any value below 5280, zero and negatives included, is shown in feet unchanged; for
        // example 1000 fills the feet format with 1000.
        distanceFeet < 5280 ->
            stringResource(R.string.format_distance_feet, distanceFeet)
        // Exactly one mile uses the singular format with the literal 1 and skips conversion;
        // anything larger, such as 7920, goes through DistanceConverter.toMiles into the plural
        // format.
        distanceFeet == 5280 -> stringResource(R.string.format_distance_mile, 1)
        else ->
            stringResource(
                R.string.format_distance_miles,
                DistanceConverter.toMiles(distanceFeet)
            )
    }
    // System-bar insets are applied on the Scaffold, and the Scaffold's own content padding on the
    // Box, so content clears both.
    Scaffold(
        modifier = modifier
            .windowInsetsPadding(WindowInsets.systemBars)
    ) { contentPadding ->
        Box(
            modifier = Modifier
                .padding(contentPadding)
                .background(
                    ButterflyThemeAccessor.getColors()
                        .backgrounds()
                        .screen()
                )
        ) {
            // Drawn first inside the Box, so it sits behind the Column that follows; it fills the
            // width and its height follows the vector.
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.permissions_background), contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )

            // Padding comes before verticalScroll, so it stays around the scroll container rather
            // than scrolling with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(ButterflyThemeAccessor.getDimens().spacing().standard())
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.logo_elnorel),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(
                            top = ButterflyThemeAccessor.getDimens().spacing().standard(),
                            bottom = ButterflyThemeAccessor.getDimens().spacing().afterLogo()
                        )
                )

                // The title is capped at 320dp wide like the texts below it, and its two fixed
                // colours are passed to applyGradientFade.
                Text(
                    text = stringResource(R.string.permissions_location_title),
                    modifier = Modifier
                        .padding(bottom = ButterflyThemeAccessor.getDimens().spacing().standard())
                        .widthIn(max = 320.dp)
                        .applyGradientFade(
                            listOf(
                                Color(0xFF4800E1),
                                Color(0xFFFF06E6)
                            )
                        ),
                    textAlign = TextAlign.Center,
                    style = ButterflyThemeAccessor.getTypography().title()
                )

                // This is the only text that depends on input: the distance string computed above
                // fills the message format.
                Text(
                    text = stringResource(R.string.permissions_location_message, distanceText),
                    modifier = Modifier
                        .padding(bottom = ButterflyThemeAccessor.getDimens().spacing().standard())
                        .widthIn(max = 320.dp),
                    textAlign = TextAlign.Center,
                    color = ButterflyThemeAccessor.getColors().textColors()
                        .body(),
                    style = ButterflyThemeAccessor.getTypography().body()
                )

                // The subtitle uses the afterSubtitle gap, while the text below uses afterSection
                // to set off the image.
                Text(
                    text = stringResource(R.string.permissions_location_subtitle),
                    modifier = Modifier
                        .padding(bottom = ButterflyThemeAccessor.getDimens().spacing().afterSubtitle())
                        .widthIn(max = 320.dp),
                    textAlign = TextAlign.Center,
                    color = ButterflyThemeAccessor.getColors().textColors()
                        .body(),
                    style = ButterflyThemeAccessor.getTypography().subtitle()
                )

                Text(
                    text = stringResource(R.string.permissions_location_submessage),
                    modifier = Modifier
                        .padding(bottom = ButterflyThemeAccessor.getDimens().spacing().afterSection())
                        .widthIn(max = 320.dp),
                    textAlign = TextAlign.Center,
                    color = ButterflyThemeAccessor.getColors().textColors()
                        .body(),
                    style = ButterflyThemeAccessor.getTypography().body()
                )

                Image(painterResource(R.drawable.location_permission), contentDescription = null)

                Spacer(Modifier.weight(1f))

                // The allow button receives the caller's callback unchanged, and its afterSection
                // bottom padding separates it from the not-now button.
                PrimaryButton(
                    text = stringResource(R.string.allow_access),
                    onClick = onClickAllowPermissions,
                    modifier = Modifier.padding(bottom = ButterflyThemeAccessor.getDimens().spacing().afterSection())
                )
                // The label is an object property, so the same lambda instance is passed on every
                // recomposition.
                TextButton(
                    onClick = onClickNotNow, content = PermissionScreenLambdas.notNowLambda
                )

            }
        }
    }
}
