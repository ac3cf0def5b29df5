/*
 * Draws a shadow behind an element's content: a colored rectangle the element's size, shifted by
 * the offsets, with optional blur and rounded corners. Each composition keeps one Paint, and the
 * blur filter is rebuilt only when the blur radius in pixels changes. At draw time the Paint is
 * set up and the rectangle is painted on the underlying canvas.
 */
package compose

import android.graphics.BlurMaskFilter
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.shadowCustom(
    color: Color = Color.Black,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    blurRadius: Dp = 0.dp,
    cornerRadius: Dp = 0.dp,
) = composed {
    val paint = remember { Paint() }
    val blurPx = dpToPx(blurRadius, LocalDensity.current)
    val blurFilter = remember(blurPx) { if (blurPx > 0f) BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL) else null }
    drawBehind {
        drawShadow(
            paint,
            blurRadius,
            blurFilter,
            color,
            offsetX,
            offsetY,
            cornerRadius
        )
    }
}

private fun DrawScope.drawShadow(
    paint: Paint,
    blurRadius: Dp,
    blurFilter: BlurMaskFilter?,
    color: Color,
    offsetX: Dp,
    offsetY: Dp,
    cornerRadius: Dp
) {
    paint.asFrameworkPaint().apply {
        // Only a nonzero radius sets the mask filter.
        if (blurRadius != 0.dp) {
            maskFilter = blurFilter
        }
        this.color = color.toArgb()
    }
    drawIntoCanvas {
        val offsetXPx = offsetX.toPx()
        val offsetYPx = offsetY.toPx()
        // The rectangle starts at the element's origin and keeps its full size, so offsets move it
        // without shrinking it; for example, a 100x50 element with offsetY 4 dp at density 2 spans
        // 0,8 to 100,58.
        val leftPx = 0 + offsetXPx
        val topPx = 0 + offsetYPx
        val rightPx = size.width + offsetXPx
        val bottomPx = size.height + offsetYPx
        if (cornerRadius > 0.dp) {
            val cornerRadiusPx = cornerRadius.toPx()
            it.drawRoundRect(leftPx, topPx, rightPx, bottomPx, cornerRadiusPx, cornerRadiusPx, paint)
        } else {
            it.drawRect(leftPx, topPx, rightPx, bottomPx, paint)
        }
    }
}

private fun dpToPx(dp: Dp, density: Density) = with(density) {
    dp.toPx()
}
