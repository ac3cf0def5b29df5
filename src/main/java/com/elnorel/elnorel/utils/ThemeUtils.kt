package com.elnorel.elnorel.utils

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

object ThemeUtils {
    /** The status bar colour for the theme: see [DeviceUtils.getThemeColor]. */
    @JvmStatic
    @ColorInt
    fun checkTrickStatusBar(context: Context, @ColorRes defaultColor: Int, @ColorRes themedColor: Int, @ColorRes nightColor: Int): Int =
        DeviceUtils.getThemeColor(context, defaultColor, themedColor, nightColor)
}
