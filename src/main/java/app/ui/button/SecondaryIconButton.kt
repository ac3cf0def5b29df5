/*
 * Draws a round outlined icon button whose outer size, icon size and icon tint come from theme
 * values picked by two enums. The public overload wraps the vector in an Icon and passes it as
 * content to the private overload. The private overload builds the OutlinedIconButton with a
 * circle shape and an outline border. The colors helper maps the theme enum to the button's
 * IconButtonColors.
 */
package app.ui.button

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonColors
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

import app.theme.ButterflyThemeAccessor as AppTheme

import com.elnorel.elnorel.component.button.SecondaryIconButtonSize
import com.elnorel.elnorel.component.button.SecondaryIconButtonTheme

@Composable
fun BmxSecondaryIconButton(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: SecondaryIconButtonSize = SecondaryIconButtonSize.REGULAR,
    theme: SecondaryIconButtonTheme = SecondaryIconButtonTheme.DEFAULT,
) {
    // The same size value goes to both the button box and the icon, so they scale together:
    // REGULAR pairs iconButton.sizeDefault with iconSize.default, and SMALL pairs sizeSmall with
    // iconSize.x0_75.
    BmxSecondaryIconButton(
        modifier = modifier,
        size = size,
        theme = theme,
        onClick = onClick,
        enabled = enabled,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(
                when (size) {
                    SecondaryIconButtonSize.REGULAR -> AppTheme.dimens.iconSize.default
                    SecondaryIconButtonSize.SMALL -> AppTheme.dimens.iconSize.x0_75
                },
            ),
        )
    }
}

@Composable
private fun BmxSecondaryIconButton(
    modifier: Modifier,
    enabled: Boolean,
    size: SecondaryIconButtonSize,
    theme: SecondaryIconButtonTheme,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The border takes the divider thickness and the outline color for every size and theme, so
    // only the content color tells DEFAULT and DANGER apart.
    OutlinedIconButton(
        onClick = onClick,
        modifier = modifier.size(
            when (size) {
                SecondaryIconButtonSize.REGULAR -> AppTheme.dimens.iconButton.sizeDefault
                SecondaryIconButtonSize.SMALL -> AppTheme.dimens.iconButton.sizeSmall
            },
        ),
        enabled = enabled,
        shape = CircleShape,
        border = BorderStroke(
            width = AppTheme.dimens.divider.thickness,
            color = AppTheme.colors.outline,
        ),
        colors = secondaryIconButtonColors(theme = theme),
        content = { content() },
    )
}

@Composable
private fun secondaryIconButtonColors(theme: SecondaryIconButtonTheme): IconButtonColors {
    // The container color and both disabled colors do not depend on the theme, so a disabled
    // DANGER button looks the same as a disabled DEFAULT one.
    return IconButtonColors(
        containerColor = AppTheme.colors.surface,
        contentColor = when (theme) {
            SecondaryIconButtonTheme.DEFAULT -> AppTheme.colors.onSurface
            SecondaryIconButtonTheme.DANGER -> AppTheme.colors.error
        },
        disabledContainerColor = AppTheme.colors.disabled,
        disabledContentColor = AppTheme.colors.onDisabled,
    )
}
