package support

import android.content.Context
import android.os.Build

/** Facts about the device that the home-screen widget lays itself out by. */
object DeviceInfo {
    /** The Android release's major number (6 for "6.0.1"); 0 when the release names no number. */
    @JvmStatic
    fun getOsVersion(context: Context): Int =
        Build.VERSION.RELEASE.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
}
