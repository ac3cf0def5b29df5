/*
 * Draws the onboarding screen that asks the user to allow notifications. The public screen wraps
 * the content in a Scaffold inset by the system bars. The private content function layers a
 * decorative background image under a scrolling column that holds a logo, a gradient-faded title,
 * a subtitle, an illustration, an allow button and a "not now" text button. Neither function
 * requests any permission itself. Both taps go straight to the caller's callbacks, so the caller
 * decides what allowing or declining does.
 */
package app.onboarding.permissions

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import theme.AppTheme as ButterflyThemeAccessor
import button.PrimaryButton
import analytics.events.applyGradientFade
import com.elnorel.elnorel.R

/**
 * Both callbacks have no default, so every caller must pass them. The modifier reaches only the
 * Scaffold, with the system-bar inset padding added after whatever the caller chained.
 */
@Composable
fun NotificationPermissionScreen(
    modifier: Modifier = Modifier,
    onClickAllowPermissions: (() -> Unit),
    onClickNotNow: (() -> Unit),
) {
    // Insetting by systemBars keeps the logo and buttons clear of the status and navigation bars.
    // The padding the Scaffold reports is passed on as contentPadding, because Scaffold only
    // computes it and leaves applying it to the content.
    Scaffold(
        modifier = modifier.windowInsetsPadding(
            WindowInsets.systemBars,
        ),
    ) { contentPadding ->
        NotificationPermissionContent(onClickAllowPermissions, onClickNotNow, contentPadding)
    }
}

/**
 * Callers must pass the Scaffold's contentPadding. The Box applies it first, so the background
 * colour and both layers stay inside it.
 */
@Composable
private fun NotificationPermissionContent(onClickAllowPermissions: () -> Unit, onClickNotNow: () -> Unit, contentPadding: PaddingValues){

    // Colours, spacing dimens and typography below all come from this one theme object. Changing a
    // theme value restyles this screen without edits here.
    val theme = ButterflyThemeAccessor

    // A Box draws its children in order. The background image is painted first and the content
    // column sits on top of it, both over the theme's primary background colour. The image gets
    // its own top spacing and full width. The column fills the Box and scrolls vertically, so on
    // short screens the text, illustration and buttons can still be reached by scrolling instead
    // of being clipped.
    Box(
        modifier = Modifier
            .padding(contentPadding)
            .background(color = theme.colors.background.primary),
    ) {
        // Decorative background image
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.permissions_background),
            contentDescription = null,  // This image is decorative, so no need for a description
            modifier = Modifier
                .padding(top = theme.dimens.spacing.backgroundTop)
                .fillMaxWidth(),
        )

        // Main content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(theme.dimens.spacing.content)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Logo at the top
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.logo_elnorel),
                contentDescription = null,  // Decorative logo
                modifier = Modifier.padding(
                    top = theme.dimens.spacing.logoTop,
                    bottom = theme.dimens.spacing.sectionBottom,
                ),
            )

            // Title
            Text(
                modifier = Modifier
                        .padding(bottom = theme.dimens.spacing.content)
                        .widthIn(
                            max = 320.dp,
                        ).applyGradientFade(
                    colors = listOf(
                        Color(0xFF4800E1),
                        Color(0xFFFF06E6),
                    ),
                ),
                text = stringResource(id = R.string.permissions_notifications_title),
                textAlign = TextAlign.Center,
                style = theme.typography.headline,
            )

            // Subtitle
            Text(
                modifier = Modifier
                    .padding(bottom = theme.dimens.spacing.sectionBottom)
                    .widthIn(
                        max = 320.dp,
                    ),
                text = stringResource(id = R.string.permissions_notifications_message),
                textAlign = TextAlign.Center,
                style = theme.typography.body,
                color = theme.colors.text.secondary,
            )

            // Main image for notification permissions
            Image(
                painter = painterResource(id = R.drawable.notification_permissions),
                contentDescription = null,  // Decorative image
            )

            // Spacer to push bottom content down
            Spacer(modifier = Modifier.weight(1f))

            // Primary button for granting permissions

            PrimaryButton(
                text = stringResource(id = R.string.allow_notifications),
                onClick = onClickAllowPermissions,
                modifier = Modifier.padding(bottom = theme.dimens.spacing.buttonBottom),
            )

            // Text button for "Not Now" option
            TextButton(onClick = onClickNotNow) {
                // This is the same string resource and colour literal as notNowButtonContent in
                // the permission singleton objects. Changing it here does not change theirs.
                Text(
                    text = stringResource(id = R.string.not_now),
                    color = Color(0xFF6600FF),
                )
            }
        }
    }
}
