package loader

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.compose.BmxCircleLoader

/**
 * The screens' indeterminate spinner under the name that they call: [BmxCircleLoader].
 */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) = BmxCircleLoader(modifier)
