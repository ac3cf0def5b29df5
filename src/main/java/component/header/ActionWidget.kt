package component.header

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * An action that a details header shows at its start or end: it draws its own widget.
 */
interface ActionWidget {
    @Composable
    fun Widget(modifier: Modifier)
}
