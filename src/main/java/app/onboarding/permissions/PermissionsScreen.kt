/*
 * Draws the onboarding screen that asks for camera and microphone access. It keeps no state and
 * reports the user's choice only through its two callbacks. A background image sits behind a
 * scrolling column, which stacks the logo, a title with a two-color gradient modifier, a message,
 * an illustration, and then the allow and "not now" buttons. All spacing, colors and text styles
 * come from the theme accessor imported as ButterflyThemeAccessor.
 */
package app.onboarding.permissions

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
import analytics.events.applyGradientFade
import theme.AppTheme as ButterflyThemeAccessor
import button.PrimaryButton
import com.elnorel.elnorel.R

/**
 * The caller's modifier is applied only to the Scaffold, before the system-bar inset padding, so
 * it does not reach the inner Box or Column.
 */
@Composable
fun CameraAndMicPermissionsScreen(
    modifier: Modifier = Modifier,
    onClickAllowPermissions: () -> Unit,
    onClickNotNow: () -> Unit,
) {
    // The inset padding keeps the content clear of the status and navigation bars, and the
    // Scaffold's own contentPadding is then applied to the Box.
    Scaffold(
        modifier =
            modifier
                .windowInsetsPadding(WindowInsets.systemBars),
    ) { contentPadding ->
        Box(
            modifier =
                Modifier
                    .padding(contentPadding)
                    .background(ButterflyThemeAccessor.colors.background().screen()),
            contentAlignment = Alignment.TopStart,
        ) {
            // This image and the Column are both children of a Box aligned TopStart. The Column is
            // drawn on top of the image, and the image stays outside the scroll, so it does not
            // move when the column scrolls.
            Image(
                modifier =
                    Modifier
                        .padding(top = ButterflyThemeAccessor.dimens.spacing().large())
                        .fillMaxWidth(),
                imageVector = ImageVector.vectorResource(R.drawable.permissions_background),
                contentDescription = null,
            )
            // Padding comes before verticalScroll, so the padding stays fixed around the scrolled
            // area and the content scrolls inside it.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(ButterflyThemeAccessor.dimens.spacing().medium())
                        .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    modifier =
                        Modifier.padding(
                            top = ButterflyThemeAccessor.dimens.spacing().extraLarge(),
                            bottom = ButterflyThemeAccessor.dimens.spacing().extraExtraLarge(),
                        ),
                    imageVector = ImageVector.vectorResource(R.drawable.logo_elnorel),
                    contentDescription = null,
                )
                // widthIn caps the title at 320 dp, as it does the message below, so its lines
                // stay short on wide screens. It is centered by the column's horizontal alignment.
                Text(
                    modifier =
                        Modifier
                            .padding(
                                bottom = ButterflyThemeAccessor.dimens.spacing().medium(),
                            )
                            .widthIn(max = 320.dp)
                            .applyGradientFade(
                                colors =
                                    listOf(
                                        Color(0xFF4800E1),
                                        Color(0xFFFF06E6),
                                    ),
                            ),
                    text = stringResource(R.string.permissions_camera_and_mic_title),
                    style = ButterflyThemeAccessor.typography.headline(),
                    textAlign = TextAlign.Center,
                )
                // The message uses the theme's secondary text color and the largest spacing below
                // it, which separates it from the illustration.
                Text(
                    modifier =
                        Modifier
                            .padding(
                                bottom = ButterflyThemeAccessor.dimens.spacing().extraExtraLarge(),
                            ).widthIn(max = 320.dp),
                    text = stringResource(R.string.permissions_camera_and_mic_message),
                    style = ButterflyThemeAccessor.typography.body(),
                    textAlign = TextAlign.Center,
                    color = ButterflyThemeAccessor.colors.text().secondary(),
                )
                Image(
                    painter = painterResource(R.drawable.camera_and_mic_permissions),
                    contentDescription = null,
                )
                Spacer(modifier = Modifier.weight(1f))
                // Tapping this button only calls onClickAllowPermissions; any permission request
                // is left to the caller.
                PrimaryButton(
                    text = stringResource(R.string.allow_access),
                    onClick = onClickAllowPermissions,
                    modifier = Modifier.padding(bottom = ButterflyThemeAccessor.dimens.spacing().small()),
                )
                // The button content is a shared lambda from CameraAndMicPermissionsSingletons,
                // not written inline, so the same instance is passed on every recomposition.
                TextButton(
                    onClick = onClickNotNow,
                    content = CameraAndMicPermissionsSingletons.notNowButtonContent,
                )
            }
        }
    }
}
