package extensions

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws a line of the given colour along the bottom edge of the element (a link's underline).
 */
fun Modifier.underline(color: Color, thickness: Dp = 1.dp): Modifier = drawBehind {
    val stroke = thickness.toPx()
    val y = size.height - stroke / 2
    drawLine(color = color, start = Offset(0f, y), end = Offset(size.width, y), strokeWidth = stroke)
}
