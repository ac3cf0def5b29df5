package app.ui.compose

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.swatch79

/**
 * An indeterminate circular progress indicator in the palette's swatch79 colour.
 * (BmxCircleLoaderKt.java is this file compiled to Java; javac cannot build it.)
 */
@Composable
fun BmxCircleLoader(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, color = swatch79)
}
