/*
 * Header action that draws a 24dp close icon button and runs a single click handler.
 */
package component.header

import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public class CloseAction(
    onClick: () -> Unit = {},
    // The Salto sheet's name for the click.
    onClose: () -> Unit = onClick,
): ActionWidget {
    // When both callbacks are passed, onClose wins; onClick runs only if onClose is omitted.
    private val onClick = onClose

    @Composable
    override fun Widget(modifier: Modifier) {
        IconButton(
            modifier = modifier.size(24.dp),
            onClick = onClick,
            content = AppIcons.closeIcon()
        )
    }
}
