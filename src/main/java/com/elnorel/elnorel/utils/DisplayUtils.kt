package com.elnorel.elnorel.utils

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/** Density conversions for sizes given in dp. */
object DisplayUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).roundToInt()

    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Int): Int = dpToPx(context, dp)
}
