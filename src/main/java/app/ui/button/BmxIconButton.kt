/*
 * Draws a Material 3 icon button tinted by a two-value theme. The public overload wraps the given
 * vector in an Icon and passes it as slot content to a private overload. That overload forwards
 * the click handler, modifier and enabled flag to IconButton, together with colours from
 * iconButtonColors. Only content colours are overridden, so the container keeps
 * IconButtonDefaults' values.
 */
package app.ui.button

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.elnorel.elnorel.component.button.BmxIconButtonTheme
import app.theme.ButterflyThemeAccessor as AppTheme

@Composable
fun BmxIconButton(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    theme: BmxIconButtonTheme = BmxIconButtonTheme.DEFAULT,
) {
    // Passing a content lambda resolves to the private overload, since only that signature takes a
    // slot.
    BmxIconButton(
        modifier = modifier,
        enabled = enabled,
        theme = theme,
        onClick = onClick,
    ) {
        // A null contentDescription leaves the icon without an accessibility label, as for a
        // decorative image.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
        )
    }
}

@Composable
private fun BmxIconButton(
    modifier: Modifier,
    enabled: Boolean,
    theme: BmxIconButtonTheme,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = iconButtonColors(theme),
        content = content,
    )
}

@Composable
private fun iconButtonColors(theme: BmxIconButtonTheme): IconButtonColors {
    // The when has no else branch, so it must cover every theme value; adding a theme value
    // requires a branch here.
    val mainColor = when (theme) {
        BmxIconButtonTheme.DEFAULT -> AppTheme.colors.icon.primary
        BmxIconButtonTheme.DANGER -> AppTheme.colors.error
    }

    // The disabled tint is onDisabled for every theme, so a disabled DANGER button looks the same
    // as a disabled DEFAULT one.
    return IconButtonDefaults.iconButtonColors(
        contentColor = mainColor,
        disabledContentColor = AppTheme.colors.onDisabled,
    )
}
