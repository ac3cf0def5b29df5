package loader

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.ButterflyThemeAccessor

/**
 * The screens' indeterminate spinner, in the theme's primary colour.
 */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, color = ButterflyThemeAccessor.colors.primary)
}
