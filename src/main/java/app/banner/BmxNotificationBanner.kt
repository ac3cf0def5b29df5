package app.banner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import com.elnorel.elnorel.R

import app.theme.BannerColors
import app.theme.ThemeAccessor
import app.ui.button.BmxIconButton as IconButton
import app.ui.button.BmxPrimaryButton as PrimaryButton

/**
 * Notification banner component
 * @param title Banner title text
 * @param message Optional body text
 * @param actionText Button text for action
 * @param containerColor Background color of the banner
 * @param icon Optional icon to display at the start
 * @param iconTint Color to tint the icon
 * @param useCard Whether to use Card (true) or Surface (false) as container
 * @param dismissible Whether to show dismiss button (X)
 * @param onDismiss Callback when dismiss button is clicked
 * @param onAction Callback when action button is clicked (null to hide button)
 */
@Composable
fun NotificationBanner(
    title: String,
    message: String? = null,
    actionText: String = stringResource(R.string.allow_access),
    containerColor: Color = ThemeAccessor.colors.background.alert,
    icon: ImageVector? = null,
    iconTint: Color = ThemeAccessor.colors.icon.primary,
    useCard: Boolean = true,
    dismissible: Boolean = true,
    onDismiss: () -> Unit = {},
    onAction: (() -> Unit)? = null
) {
    // Built once as a lambda so the Card and Surface branches render an identical layout.
    val content = @Composable {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Leading Icon
            if (icon != null) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it; the vertical padding matches the text column's.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = iconTint,
                    modifier = Modifier
                        .padding(
                            start = ThemeAccessor.dimens.spacing.regular,
                            top = ThemeAccessor.dimens.spacing.regular,
                            bottom = ThemeAccessor.dimens.spacing.regular
                        )
                        .size(ThemeAccessor.dimens.iconSize.default)
                )
            }

            // The start padding separates the text from the icon, or from the container edge when
            // no icon is given.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ThemeAccessor.dimens.spacing.regular),
                verticalAlignment = Alignment.Top
            ) {
                // Content
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            top = ThemeAccessor.dimens.spacing.regular,
                            bottom = ThemeAccessor.dimens.spacing.regular
                        )
                ) {
                    // Title
                    Text(
                        text = title,
                        style = ThemeAccessor.typography.bodyMediumEmphasized,
                        color = ThemeAccessor.colors.textPrimary
                    )

                    // Message
                    if (!message.isNullOrEmpty()) {
                        // Both null and an empty string hide the message, so no empty padded line
                        // appears.
                        Text(
                            text = message,
                            style = ThemeAccessor.typography.body,
                            color = ThemeAccessor.colors.textSecondary,
                            modifier = Modifier.padding(top = ThemeAccessor.dimens.spacing.regular)
                        )
                    }

                    // Action Button
                    if (onAction != null) {
                        // The spacer lives inside the same check as the button, so no gap is left
                        // when onAction is null.
                        Spacer(modifier = Modifier.height(ThemeAccessor.dimens.spacing.regular))
                        PrimaryButton(
                            text = actionText,
                            onClick = onAction
                        )
                    }
                }

                // Close Button
                if (dismissible) {
                    // With the default onDismiss, this button is shown but does nothing when
                    // clicked.
                    IconButton(
                        onClick = onDismiss,
                        icon = Icons.Rounded.Close,
                        contentDescription = stringResource(R.string.dismiss)
                    )
                }
            }
        }
    }

    // Both containers fill the width and take containerColor; only the wrapper around the shared
    // content differs.
    if (useCard) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = containerColor)
        ) {
            content()
        }
    } else {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = containerColor
        ) {
            content()
        }
    }
}

/**
 * The banner as the account tab calls it: description is the message, buttonText the action's
 * label, colors the container and icon pair, onGrantClick the action; a tap elsewhere on the
 * banner runs onClickClick.
 */
@Composable
fun NotificationBanner(
    title: String,
    description: String?,
    buttonText: String,
    colors: BannerColors,
    icon: ImageVector? = null,
    isDismissible: Boolean = true,
    onDismiss: () -> Unit = {},
    onGrantClick: () -> Unit,
    onClickClick: () -> Unit = {},
) {
    Box(modifier = Modifier.clickable(onClick = onClickClick)) {
        NotificationBanner(
            title = title,
            message = description,
            actionText = buttonText,
            containerColor = colors.container,
            icon = icon,
            iconTint = colors.icon,
            dismissible = isDismissible,
            onDismiss = onDismiss,
            onAction = onGrantClick,
        )
    }
}
