/*
 * Renders a full-width clickable row with an optional leading icon, a text label and a trailing
 * right-pointing chevron, all spaced and styled from the app theme. The whole row, padding
 * included, is the click target, and the color parameter tints only the label.
 */
package r8

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import theme.AppTheme as ButterflyThemeAccessor

@Composable
internal fun AmenityChevronItem(
    text: String,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    color: Color = ButterflyThemeAccessor.colors.onSurface(),
) {
    // clickable comes before padding, so the ripple and touch area also cover the padded region.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = ButterflyThemeAccessor.dimens.spacing().horizontal(),
                vertical = ButterflyThemeAccessor.dimens.spacing().vertical(),
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without an icon the label starts at the padding edge and no gap is added.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = ButterflyThemeAccessor.colors.onSurface(),
            )
            Spacer(Modifier.size(ButterflyThemeAccessor.dimens.spacing().small()))
        }

        // Weight 1 makes the label take all remaining width, which pushes the chevron to the end
        // of the row.
        Text(
            text = text,
            color = color,
            style = ButterflyThemeAccessor.typography.body(),
            modifier = Modifier.weight(1f),
        )

        // The auto-mirrored arrow flips in right-to-left layouts, and its tint is fixed regardless
        // of color.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = ButterflyThemeAccessor.colors.onSurfaceVariant(),
        )
    }
}
