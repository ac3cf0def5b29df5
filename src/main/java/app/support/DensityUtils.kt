/*
 * Converts dp to whole pixels using the screen density.
 */
package app.support

import android.content.Context
import android.util.DisplayMetrics

object DensityUtils {
    /**
     * Multiplies by densityDpi/160 and truncates, so 10dp at 240 dpi gives 15 px.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.densityDpi
        return (dp * (density.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }
}
