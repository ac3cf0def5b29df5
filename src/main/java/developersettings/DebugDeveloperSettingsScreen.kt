/*
 * Draws the developer settings menu as a scaffold with a top bar and two tappable rows. Each tap
 * goes to a callback passed in by the caller, and the screen never navigates by itself. The system
 * back gesture and the top bar's close button both call onNavigateBack.
 */
package developersettings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

@Composable
fun DebugDeveloperSettingsScreen(
    onFeatureFlagsClick: () -> Unit,
    onConsentClick: () -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Takes over system back while this screen is composed, so back runs onNavigateBack instead of
    // the default pop. In the nav host that leaves the whole flow through onFinish.
    BackHandler(onBack = onNavigateBack)

    // The status-bar inset keeps the top bar clear of the status bar, and innerPadding below keeps
    // the column clear of the top bar.
    Scaffold(
        modifier = modifier.windowInsetsPadding(WindowInsets.statusBars),
        topBar = {
            BmxTopBarWithBackAndClose(
                null,
                title = stringResource(R.string.developer_settings_title),
                onCloseClick = onNavigateBack
            )
        },
        containerColor = ButterflyThemeAccessor.colors.background.primary,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The order of these calls sets the order on screen, with consent above feature flags.
            DeveloperSettingsRow(
                title = stringResource(R.string.developer_settings_consent),
                onClick = onConsentClick,
            )
            DeveloperSettingsRow(
                title = stringResource(R.string.developer_settings_feature_flags),
                onClick = onFeatureFlagsClick,
            )
        }
    }
}

/**
 * Draws one full-width menu entry with the title on the left and a chevron pushed to the right
 * edge.
 */
@Composable
private fun DeveloperSettingsRow(
    title: String,
    onClick: () -> Unit,
) {
    // Because clickable comes before padding, the touch target and ripple cover the padded area as
    // well as the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = ButterflyThemeAccessor.dimens.spacing.medium,
                vertical = ButterflyThemeAccessor.dimens.spacing.small
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = title,
            color = ButterflyThemeAccessor.colors.onSurface,
            style = ButterflyThemeAccessor.typography.bodyLarge,
        )
        // The chevron is decorative, so it has no content description and the title text alone
        // describes the row.
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right_unselected),
            contentDescription = null,
            tint = ButterflyThemeAccessor.colors.onSurface,
        )
    }
}
