/*
 * Wraps caller-supplied content in an elevated, themed surface with the content laid out in a
 * column. The Surface draws the background and shadow and sets the content color. Inside it, a
 * full-width Column stacks the content from the top and centres each child horizontally. The
 * Column's padding first clears the navigation bar inset and then adds fixed vertical and
 * horizontal spacing, so the content does not run under the system navigation bar.
 */
package feature.amenity.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.theme.ThemeAccessor
import app.theme.ElevationDimensions
import app.theme.SpacingDimensions
import androidx.compose.ui.unit.Dp

// The bar's elevation and padding under the names that it gives them (the theme's 8 dp level, 12 dp and 16 dp steps).
private val ElevationDimensions.surface: Dp get() = level4
private val SpacingDimensions.vertical: Dp get() = regular
private val SpacingDimensions.horizontal: Dp get() = medium

@Composable
internal fun AmenityBottomBar(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    val theme = ThemeAccessor

    // The caller's modifier goes on the Surface, not the Column, so any size or placement the
    // caller sets also covers the background and elevation.
    Surface(
        modifier = modifier,
        color = theme.colors.surface,
        contentColor = theme.colors.onSurface,
        elevation = theme.dimens.elevation.surface
    ) {
        // The inset is applied before the spacing, so the vertical step is added on top of the
        // navigation bar height. fillMaxWidth comes first, so the centring spans the whole
        // surface.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(
                    top = theme.dimens.spacing.vertical,
                    bottom = theme.dimens.spacing.vertical,
                    start = theme.dimens.spacing.horizontal,
                    end = theme.dimens.spacing.horizontal
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}
