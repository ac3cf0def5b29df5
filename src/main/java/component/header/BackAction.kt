/*
 * Wraps a click callback as an ActionWidget that draws the back icon in a 24dp icon button, sizing
 * after the caller's modifier.
 */
package component.header

import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class BackAction(
    private val onClick: () -> Unit,
) : ActionWidget {
    @Composable
    override fun Widget(modifier: Modifier) {
        IconButton(
            onClick = onClick,
            modifier = modifier.size(size = 24.dp),
            content = AppIcons.backIcon,
        )
    }
}
