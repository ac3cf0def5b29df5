package app.support

import android.content.Context
import android.graphics.Bitmap
import com.elnorel.elnorel.utils.NetworkUtils
import kotlin.math.min

/**
 * Pixel sizes, the network check and bitmap preparation, under the names that the screens call.
 */
object DimensionUtils {
    /** dp to whole pixels at the screen's density, as DensityUtils works it out. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = DensityUtils.dpToPx(context, dp.toFloat())

    @JvmStatic
    fun toPx(context: Context, dp: Int): Int = dpToPx(context, dp)

    @JvmStatic
    fun toPixels(context: Context, dp: Int): Int = dpToPx(context, dp)

    @JvmStatic
    fun dpToPixels(context: Context, dp: Int): Int = dpToPx(context, dp)

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = NetworkUtils.isNetworkAvailable(context)

    /**
     * The centred square of the bitmap, so that a round displayer shows it without distortion; a
     * square bitmap comes back as it is.
     */
    @JvmStatic
    fun prepareBitmap(bitmap: Bitmap): Bitmap {
        val size = min(bitmap.width, bitmap.height)
        if (bitmap.width == bitmap.height) return bitmap
        return Bitmap.createBitmap(bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size)
    }
}
