package app.ui.button

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.theme.ButterflyThemeAccessor as AppTheme
import com.elnorel.elnorel.component.button.SecondaryButtonTheme

/**
 * A secondary outlined button with a border stroke.
 *
 * @param text Button text
 * @param onClick Callback when the button is clicked
 * @param modifier Modifier to be applied to the layout of the button
 * @param enabled Defines if the button is enabled and can be clicked
 * @param uppercase When true, the button will render with uppercase text. False by default
 * @param leadingIcon Adds a optional leading [ImageVector] icon. No icon will be set if it is NULL
 * @param leadingIconColor When an icon is provided, a custom [Color] can be applied for the icon
 * @param trailingIcon Adds a optional trailing [ImageVector] icon. No icon will be set if it is NULL
 * @param trailingIconColor When an icon is provided, a custom [Color] can be applied for the icon
 * @param theme Adds a optional [SecondaryButtonTheme] for setting up the secondary button theme
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    uppercase: Boolean = false,
    leadingIcon: ImageVector? = null,
    leadingIconColor: Color? = null,
    trailingIcon: ImageVector? = null,
    trailingIconColor: Color? = null,
    theme: SecondaryButtonTheme = SecondaryButtonTheme.DEFAULT,
) = SecondaryButtonBase(
    modifier = modifier,
    text = text,
    enabled = enabled,
    uppercase = uppercase,
    theme = theme,
    onClick = onClick,
    leadingIcon = leadingIcon?.let {
        {
            // A null contentDescription leaves the icon out for accessibility services, so the
            // button text alone describes the action.
            Icon(
                imageVector = it,
                contentDescription = null,
                tint = when {
                    // Tint is set explicitly, so the icon does not take the button's content
                    // color; when disabled, any custom icon color is ignored and disabledContent
                    // is used.
                    enabled -> {
                        // A custom color wins over the theme; without one, DANGER falls back to
                        // danger and every other theme to accent, matching the text color from
                        // secondaryButtonColors.
                        leadingIconColor
                            ?: if (theme == SecondaryButtonTheme.DANGER) {
                                AppTheme.colors.error
                            } else {
                                AppTheme.colors.primary
                            }
                    }
                    else -> AppTheme.colors.onDisabled
                },
            )
        }
    },
    trailingIcon = trailingIcon?.let {
        {
            // The trailing icon sits after the text, which then gets an iconGap on its end.
            Icon(
                imageVector = it,
                contentDescription = null,
                tint = when {
                    // Same rules as the leading icon: custom color only while enabled, otherwise
                    // the theme fallback or disabledContent.
                    enabled -> {
                        trailingIconColor
                            ?: if (theme == SecondaryButtonTheme.DANGER) {
                                AppTheme.colors.error
                            } else {
                                AppTheme.colors.primary
                            }
                    }
                    else -> AppTheme.colors.onDisabled
                },
            )
        }
    },
)

/**
 * Internal base composable used to define the button styles and apply custom icons
 */
@Composable
@Suppress("LongParameterList")
private fun SecondaryButtonBase(
    modifier: Modifier,
    text: String,
    enabled: Boolean,
    uppercase: Boolean,
    theme: SecondaryButtonTheme,
    onClick: () -> Unit,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) = OutlinedButton(
    onClick = onClick,
    modifier = modifier.height(AppTheme.dimens.button.minHeight),
    enabled = enabled,
    shape = AppTheme.shapes.button,
    colors = secondaryButtonColors(theme),
    content = {
        leadingIcon?.invoke()
        Text(
            text = if (uppercase) text.uppercase() else text,
            modifier = Modifier.padding(
                start = if (leadingIcon != null)
                    AppTheme.dimens.spacing.small else 0.dp,
                end = if (trailingIcon != null)
                    AppTheme.dimens.spacing.small else 0.dp,
            ),
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        trailingIcon?.invoke()
    },
    border = BorderStroke(
        width = AppTheme.dimens.divider.thickness,
        color = AppTheme.colors.outline
    ),
)

/**
 * Internally used to apply custom colors to a secondary button
 */
@Composable
private fun secondaryButtonColors(theme: SecondaryButtonTheme) =
    ButtonDefaults.outlinedButtonColors(
        containerColor = AppTheme.colors.surface,
        contentColor = when (theme) {
            // This when must cover every SecondaryButtonTheme value, so adding a theme fails to
            // compile here, while the icon tint fallbacks would silently use accent for it.
            SecondaryButtonTheme.DEFAULT -> AppTheme.colors.primary
            SecondaryButtonTheme.DANGER -> AppTheme.colors.error
        },
        disabledContainerColor = AppTheme.colors.disabled,
        disabledContentColor = AppTheme.colors.onDisabled,
    )
