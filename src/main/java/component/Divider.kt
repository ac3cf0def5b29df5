package component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.component.HorizontalDivider

/**
 * The theme's divider line, as the screens call it from this package.
 */
@Composable
fun divider(modifier: Modifier = Modifier) = HorizontalDivider.divider(modifier)
