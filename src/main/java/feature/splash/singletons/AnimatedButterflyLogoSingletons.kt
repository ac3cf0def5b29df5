/*
 * Holds two composable lambdas as vals of a single object, so every caller gets the same lambda
 * instances instead of new ones on each composition.
 */
package feature.splash.singletons

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.feature.splash.components.AnimatedButterflyLogo

object AnimatedButterflyLogoSingletons {
    /**
     * Has to be invoked with an AnimatedVisibilityScope receiver; it shows the app name in the
     * theme's primary text colour and appTitle style.
     */
    val logoTextLambda: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
            Text(
                text = stringResource(R.string.app_name),
                color = ButterflyThemeAccessor.colors.text.primary,
                style = ButterflyThemeAccessor.typography.appTitle
            )
    }
    val logoLayoutLambda: @Composable () -> Unit = @Composable {
        // The box fills all available space and centres the animated logo in it.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            AnimatedButterflyLogo()
        }
    }
}
