package com.elnorel.elnorel.utils

import android.content.Context
import kotlin.math.sqrt

object DeviceUtils2 {
    /** The diagonal of the screen in inches. */
    @JvmStatic
    fun getScreenSize(context: Context): Double {
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels / metrics.xdpi.toDouble()
        val height = metrics.heightPixels / metrics.ydpi.toDouble()
        return sqrt(width * width + height * height)
    }
}
