/*
 * Stores one composable lambda that draws a circular loader with 12dp vertical padding as a lazy
 * list item, so every use shares one instance.
 */
package app.dornelor

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.compose.BmxCircleLoader as CircleLoader

internal object DorneLorLambdas {
    internal val loaderItem: @Composable LazyItemScope.() -> Unit = {
        CircleLoader(Modifier.padding(vertical = 12.dp))
    }
}
