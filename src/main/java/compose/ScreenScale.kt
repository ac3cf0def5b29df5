package compose

import android.content.res.Configuration
import kotlin.math.sqrt

/*
 * Returns a scale factor based on the screen diagonal in inches:
 * screens up to 5 inches get the phone factor, larger ones the tablet factor.
 */
fun Configuration.screenScale(density: Float): Float {
    // Density cancels out: the result is the diagonal in dp divided by 160. For example, 360x640
    // dp gives about 734 dp, or 4.59 inches, which is the phone factor.
    val width = screenWidthDp * density
    val height = screenHeightDp * density
    val inches = sqrt(width.square() + height.square()) / (density * 160f)
    return if (inches <= 5f) {
        PHONE_SCALE_FACTOR
    } else {
        TABLET_SCALE_FACTOR
    }
}

private inline fun Float.square() = this * this

private const val TABLET_SCALE_FACTOR = 0.65f

private const val PHONE_SCALE_FACTOR = 0.85f
