/*
 * Hosts the developer settings flow in a Compose NavHost that starts on the "developer" menu and
 * reaches the feature-flag and consent panels by route string. The two panels return with
 * navigateUp. Back on the menu calls onFinish instead, so leaving the flow is up to the caller.
 */
package developersettings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.feature.developer.consent.ConsentPanelScreen
import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagPanelScreen

@Composable
fun DebugDeveloperSettingsNavHost(
    onFinish: () -> Unit,
    modifier: Modifier = Modifier,
    controller: NavHostController = rememberNavController(),
) {
    // Size and background are set on the host, so every destination shares the primary background
    // colour.
    NavHost(
        navController = controller,
        startDestination = "developer",
        modifier = modifier
            .fillMaxSize()
            .background(ButterflyThemeAccessor.colors.background.primary),
    ) {
        // The menu builds the child routes from the same strings that the destinations below
        // register, so renaming a route must change both places.
        composable("developer") {
            DebugDeveloperSettingsScreen(
                onFeatureFlagsClick = { controller.navigate("developer/feature_flags") },
                onConsentClick = { controller.navigate("developer/consent") },
                onNavigateBack = onFinish,
            )
        }
        composable("developer/feature_flags") {
            FeatureFlagPanelScreen(onNavigateBack = { controller.navigateUp() })
        }
        composable("developer/consent") {
            ConsentPanelScreen(onNavigateBack = { controller.navigateUp() })
        }
    }
}
