package com.elnorel.elnorel.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Helpers for the device's screen, keyboard, switches and themed colours. */
object DeviceUtils {

    /** Tablets: a smallest screen width of 600 dp or more. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** Tablets show the intro on one white background. */
    @JvmStatic
    fun shouldUseWhiteBackground(context: Context): Boolean = isTablet(context)

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Flips a switch (a row's click toggles the switch in it); nothing for a missing one. */
    @JvmStatic
    fun toggle(switch: CompoundButton?) {
        switch?.let { it.isChecked = !it.isChecked }
    }

    @JvmStatic
    fun toggleSwitch(switch: CompoundButton?) = toggle(switch)

    /** The digits of a PIN that is shown with spaces or dashes. */
    @JvmStatic
    fun cleanPin(pin: String): String = pin.filter { it.isDigit() }

    @JvmStatic
    fun normalizePin(pin: String): String = cleanPin(pin)

    /**
     * The colour of a themed element: [nightColor] in night mode, [themedColor] where the status
     * bar can take light content colours (Android 6 and later), else [defaultColor].
     */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @ColorRes defaultColor: Int, @ColorRes themedColor: Int, @ColorRes nightColor: Int): Int {
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val res = when {
            night -> nightColor
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> themedColor
            else -> defaultColor
        }
        return ContextCompat.getColor(context, res)
    }

    @JvmStatic
    @ColorInt
    fun selectStatusBarColor(context: Context, @ColorRes defaultColor: Int, @ColorRes themedColor: Int, @ColorRes nightColor: Int): Int =
        getThemeColor(context, defaultColor, themedColor, nightColor)

    @JvmStatic
    @ColorInt
    fun getThemedColor(context: Context, @ColorRes defaultColor: Int, @ColorRes themedColor: Int, @ColorRes nightColor: Int): Int =
        getThemeColor(context, defaultColor, themedColor, nightColor)

    @JvmStatic
    @ColorInt
    fun themeColor(context: Context, @ColorRes defaultColor: Int, @ColorRes themedColor: Int, @ColorRes nightColor: Int): Int =
        getThemeColor(context, defaultColor, themedColor, nightColor)

    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context, @ColorRes defaultColor: Int, @ColorRes themedColor: Int, @ColorRes nightColor: Int): Int =
        getThemeColor(context, defaultColor, themedColor, nightColor)
}
