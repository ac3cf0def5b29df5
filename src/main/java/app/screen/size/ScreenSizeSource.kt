/*
 * Size provider that reads the display metrics from its context on every resolve call and returns
 * a square size. Two sources are equal when their contexts are.
 */
package app.screen.size

import android.content.Context
import android.util.DisplayMetrics
import kotlin.math.max

class ScreenSizeSource(
    private val context: Context
) : SizeProvider {

    override suspend fun resolve(): Size2 {
        val dm: DisplayMetrics = context.resources.displayMetrics

        // The larger screen side is used for both width and height.
        val maxDimension = max(dm.widthPixels, dm.heightPixels)
        // A 1080×2400 display gives Pixels(2400) for both sides. If both metrics were 0, Pixels
        // would throw.
        val dimension = Dimension.Pixels(maxDimension)

        return Size2(width = dimension, height = dimension)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenSizeSource) return false
        return context == other.context
    }

    override fun hashCode(): Int = context.hashCode()

}
