/*
 * Draws an icon button whose filled background follows a theme choice. The public function wraps
 * the caller's vector in an Icon and passes it, with the click handler and enabled flag, to a
 * private layout. The layout resolves the colors for the theme and hands everything to the
 * Material 3 IconButton. The colors are read from the theme accessor on each composition, so they
 * track the current palette.
 */
package app.ui.button

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.elnorel.elnorel.component.button.PrimaryIconButtonTheme
import app.theme.ButterflyThemeAccessor

@Composable
fun BmxPrimaryIconButton(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    theme: PrimaryIconButtonTheme = PrimaryIconButtonTheme.DEFAULT
) {
    PrimaryIconButtonLayout(
        modifier = modifier,
        enabled = enabled,
        theme = theme,
        onClick = onClick
    ) {
        // A null contentDescription is passed through unchanged, which leaves the icon without a
        // spoken label.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription
        )
    }
}

@Composable
private fun PrimaryIconButtonLayout(
    modifier: Modifier,
    enabled: Boolean,
    theme: PrimaryIconButtonTheme,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    val colors = primaryIconButtonColors(theme = theme)
    IconButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        content = { content() },
        colors = colors
    )
}

@Composable
private fun primaryIconButtonColors(theme: PrimaryIconButtonTheme): IconButtonColors {
    return IconButtonColors(
        containerColor = when (theme) {
            PrimaryIconButtonTheme.DEFAULT -> ButterflyThemeAccessor.colors.primary
            PrimaryIconButtonTheme.DANGER -> ButterflyThemeAccessor.colors.error
        },
        contentColor = ButterflyThemeAccessor.colors.onPrimary,
        disabledContainerColor = ButterflyThemeAccessor.colors.disabled,
        disabledContentColor = ButterflyThemeAccessor.colors.onDisabled,
    )
}
