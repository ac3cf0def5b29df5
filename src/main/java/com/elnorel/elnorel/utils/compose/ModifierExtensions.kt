/*
 * Converts Dp to pixels and draws a colored, optionally blurred and rounded shadow behind a
 * component. shadowCustom uses composed, so each element gets its own remembered Paint and blur
 * filter. At draw time it sets the filter and color on that Paint and paints the component's
 * bounds, shifted by the offsets.
 */
package com.elnorel.elnorel.utils.compose

import android.graphics.BlurMaskFilter

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Multiplies by the density's scale, so 4.dp at density 2.5 gives 10f.
 */
fun Dp.dpToPx(density: Density) = convertDpToPx(this, density)

private fun convertDpToPx(dp: Dp, density: Density): Float {
    return with(density) { dp.toPx() }
}

fun Modifier.shadowCustom(
    color: Color = Color.Black,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    blurRadius: Dp = 0.dp,
    cornerRadius: Dp = 0.dp
) = composed {

    // Kept across recompositions and draws; its filter and color are set again on every draw pass.
    val paint = remember {
        Paint()
    }

    val blurPx = blurRadius.dpToPx(LocalDensity.current)

    // Keyed on blurPx, so a new radius or density builds a new filter.
    val filter = remember(blurPx) {
        // A zero or negative radius gives no filter, so the shadow keeps hard edges.
        if (blurPx > 0f) {
            BlurMaskFilter(
                blurPx,
                BlurMaskFilter.Blur.NORMAL
            )
        } else {
            null
        }
    }

    this.drawBehind {
        paint.asFrameworkPaint().apply {

            // The blur filter is only applied when a blur radius is given
            if (blurRadius != 0.dp) {
                this.maskFilter = filter
            }
            this.color = color.toArgb()

            this@drawBehind.drawIntoCanvas {
                // A zero or negative corner radius falls through to a plain rectangle.
                if (cornerRadius > 0.dp) {
                    // The shadow is the same size as the component, only moved: a 100×50 px box
                    // with offsetX 4 px spans left 4 to right 104.
                    it.drawRoundRect(
                        left = offsetX.toPx(),
                        top = offsetY.toPx(),
                        right = this@drawBehind.size.width + offsetX.toPx(),
                        bottom = this@drawBehind.size.height + offsetY.toPx(),
                        radiusX = cornerRadius.toPx(),
                        radiusY = cornerRadius.toPx(),
                        paint = paint
                    )
                } else {
                    it.drawRect(
                        left = offsetX.toPx(),
                        top = offsetY.toPx(),
                        right = this@drawBehind.size.width + offsetX.toPx(),
                        bottom = this@drawBehind.size.height + offsetY.toPx(),
                        paint = paint
                    )
                }
            }
        }
    }
}
