/*
 * Draws a square-ish tile button in Compose: a rounded Button fills a Box, and its column stacks a
 * caller-supplied leading slot above a one-line title, with an optional error-coloured dot
 * overlaid on the top-end corner. The two public variants differ only in what they put in that
 * slot, either a primary-tinted icon or a headline-sized text. Colours come from the shared theme
 * through tileButtonColors.
 */
package app.ui.button

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor as AppTheme

/**
 * Fixed icon size, used only by IconTileButton's slot content.
 */
private val IconSize = 28.dp

/**
 * The slot comes last so the public variants can pass it as a trailing lambda; the outer Box
 * exists so the badge can be layered over the Button.
 */
@Composable
private fun buildTileButton(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
    showBadge: Boolean = false,
    enabled: Boolean = true,
    leadingIcon: @Composable () -> Unit,
) {
    val cornerRadius = 8.dp
    val theme = AppTheme

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The Button fills the Box, so the tile's size comes entirely from the caller's modifier,
        // and zero content padding leaves spacing to the Column below.
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            shape = RoundedCornerShape(cornerRadius),
            colors = tileButtonColors(),
            contentPadding = PaddingValues(0.dp),
        ) {
            val textStyle = theme.typography.labelLarge
            // Content gets no horizontal padding and only vertical medium padding, with small
            // spacing between the slot and the title.
            Column(
                modifier = Modifier.padding(
                    horizontal = 0.dp,
                    vertical = theme.dimens.spacing.medium,
                ),
                verticalArrangement = Arrangement.Absolute.spacedBy(theme.dimens.spacing.small),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                leadingIcon()
                // The title is clipped to one line and ellipsized when it is wider than the tile.
                Text(
                    text = title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = textStyle,
                )
            }
        }
        if (showBadge) {
            // Badge sits on the top-end corner, shifted outward by a third of its size
            val badgeSize = theme.dimens.spacing.small
            // The offset is a third of the badge size, so with an 9.dp badge it moves 3.dp right
            // and 3.dp up.
            val divisor = 3f
            // Declared after the Button, so it draws on top of it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = badgeSize / divisor, y = -badgeSize / divisor)
                    .size(badgeSize)
                    .background(theme.colors.error, CircleShape)
            )
        }
    }
}

@Composable
fun IconTileButton(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showBadge: Boolean = false,
    enabled: Boolean = true,
) {
    buildTileButton(
        modifier = modifier,
        title = title,
        onClick = onClick,
        showBadge = showBadge,
        enabled = enabled,
    ) {
        // A null content description leaves the icon unlabelled for accessibility, so the title
        // text is what describes the tile.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(IconSize),
            tint = AppTheme.colors.primary,
        )
    }
}

@Composable
fun TextTileButton(
    title: String,
    displayText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textColor: Color = AppTheme.colors.primary,
    showBadge: Boolean = false,
) {
    // No enabled argument is passed, so text tiles always use the default of true.
    buildTileButton(
        modifier = modifier,
        title = title,
        onClick = onClick,
        showBadge = showBadge,
    ) {
        // The headline style makes the display text larger than the labelLarge title beneath it.
        val textStyle = AppTheme.typography.headlineSmall
        Text(
            text = displayText,
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = textStyle,
        )
    }
}

/**
 * The disabled pair is only reachable through IconTileButton, because it is the only variant that
 * can pass enabled as false.
 */
@Composable
private fun tileButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = AppTheme.colors.background.card,
    contentColor = AppTheme.colors.onSurface,
    disabledContainerColor = AppTheme.colors.disabled,
    disabledContentColor = AppTheme.colors.onDisabled,
)
