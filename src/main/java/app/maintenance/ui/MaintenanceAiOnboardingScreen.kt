/*
 * Renders a full-screen onboarding page with a title, a subtitle, an image and a submit button.
 * The public entry function hands its two callbacks to a private screen. That screen sets the
 * background and keeps content inside the system bars, then passes the callbacks on to a
 * scrollable content column. One scroll state is shared by the column and the top bar. The
 * callbacks reach the back control and the button unchanged.
 */
package app.maintenance.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.ButterflyThemeAccessor
import button.PrimaryButton
import com.elnorel.elnorel.R
import topbar.TopBarWithBackAndClose

/**
 * The parameters come in the order (onSubmit, onBack), but the content function takes
 * (scrollState, onBack, onSubmit). Check argument order when editing either one.
 */
@Composable
private fun MaintenanceAiOnboardingScreen(onSubmit: () -> Unit, onBack: () -> Unit) {
    val maxContentWidth = 350.dp
    // rememberScrollState keeps the scroll position across recompositions. The same instance goes
    // to verticalScroll and to the top bar, so the bar reads the same offset the column scrolls
    // by.
    val scrollState = rememberScrollState()

    // windowInsetsPadding(WindowInsets.systemBars) insets the whole page so nothing draws under
    // the status or navigation bar. The surface colour still fills the padded area.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars),
        color = ButterflyThemeAccessor.colors.background.primary,
        content = { MaintenanceAiOnboardingContent(scrollState, onBack, onSubmit) }
    )
}

@Composable
private fun MaintenanceAiOnboardingContent(
    scrollState: ScrollState,
    onBack: () -> Unit,
    onSubmit: () -> Unit
) {
    // verticalScroll lets the page scroll when title, text, image and button together are taller
    // than the viewport, for example on small screens or with large font scaling.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header
        TopBarWithBackAndClose(
            state = scrollState,
            onBackClick = onBack
        )

        // Large spacing separates the header, title, description and image. The button gets
        // extra-large spacing above it instead (see below).
        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))

        // Title
        Text(
            text = stringResource(R.string.maintenance_ai_onboarding_title),
            modifier = Modifier.padding(
                start = ButterflyThemeAccessor.dimens.spacing.medium,
                end = ButterflyThemeAccessor.dimens.spacing.medium
            ),
            color = ButterflyThemeAccessor.colors.textPrimary,
            textAlign = TextAlign.Center,
            style = ButterflyThemeAccessor.typography.headline
        )

        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))

        // Description
        Text(
            text = stringResource(R.string.maintenance_ai_onboarding_subtitle),
            modifier = Modifier.padding(
                start = ButterflyThemeAccessor.dimens.spacing.medium,
                end = ButterflyThemeAccessor.dimens.spacing.medium
            ),
            color = ButterflyThemeAccessor.colors.textSecondary,
            textAlign = TextAlign.Center,
            style = ButterflyThemeAccessor.typography.body
        )

        // The image below fills the width, and aspectRatio(16 / 9f) sets its height to width ÷
        // 1.78; a 360dp width gives about 202.5dp. ContentScale.Crop fills that box and trims any
        // overflow. A null contentDescription marks it as decorative for accessibility services.
        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))

        // Image
        Image(
            painter = painterResource(R.drawable.maintenance_ai_onboarding),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16 / 9f),
            contentScale = ContentScale.Crop
        )

        // Extra-large spacing sets the submit button further apart than the other sections.
        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.xlarge))

        // Submit button
        PrimaryButton(
            text = stringResource(R.string.maintenance_ai_onboarding_submit),
            onClick = onSubmit
        )

        // This trailing spacer leaves a bottom margin below the button when the page is scrolled
        // to its end.
        Spacer(modifier = Modifier.height(ButterflyThemeAccessor.dimens.spacing.large))
    }
}

/**
 * Public entry point that forwards both callbacks, in the same order, to the private screen.
 */
@Composable
fun MaintenanceAiOnboardingScreenEntry(onSubmit: () -> Unit, onBack: () -> Unit) {
    MaintenanceAiOnboardingScreen(onSubmit, onBack)
}
