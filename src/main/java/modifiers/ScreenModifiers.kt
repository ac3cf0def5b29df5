package modifiers

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.Modifier

/**
 * What every full screen's content box adds last: its content stays clear of the navigation bar.
 */
fun Modifier.withScreenDefaults(): Modifier = this.navigationBarsPadding()
