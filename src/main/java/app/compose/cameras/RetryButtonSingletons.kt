/*
 * Holds one shared composable slot for a retry button's content: white retry-string text in the
 * theme's labelLarge style.
 */
package app.compose.cameras

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

object RetryButtonSingletons {
    /**
     * Because it is a val on an object, every caller reuses the same lambda instance instead of
     * creating a new one.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.retry),
            color = Color.White,
            style = ButterflyThemeAccessor.typography.labelLarge
        )
    }
}
