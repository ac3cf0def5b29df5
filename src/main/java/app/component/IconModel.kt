/*
 * Models an icon as a sealed choice whose one case holds a vector image, a tint and a description.
 */
package app.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

sealed interface  IconModel {
    data class Icon(
        val icon: ImageVector,
        val iconTint: Color = Color.Unspecified,
        val contentDescription: String? = null
    ): IconModel
}
