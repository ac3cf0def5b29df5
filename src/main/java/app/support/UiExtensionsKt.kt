/*
 * Small UI helpers: a theme colour chosen by the colour mode from ColorModeRepository, keyboard
 * show and hide through the application's InputMethodManager, space removal, an Activity lookup
 * from a Context, and a dark-mode test.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Switch
import androidx.core.content.ContextCompat
import app.di2.ServiceLocator.resolveByClass
import app.theme2.ColorModeRepository
import com.elnorel.elnorel.ElnoRelApplication

fun Context.getThemeColor(defaultColorCode:Int,colorCodeMode1:Int,colorCodeMode2:Int):Int{
    // Mode 1 and mode 2 select their own colour resources; -1 and every other value fall back to
    // defaultColorCode.
    return when(resolveByClass(ColorModeRepository::class.java).getColorMode()){
        1->ContextCompat.getColor(this,colorCodeMode1)
        2->ContextCompat.getColor(this,colorCodeMode2)
        -1->ContextCompat.getColor(this,defaultColorCode)
        else-> ContextCompat.getColor(this,defaultColorCode)
    }
}
fun toggleSwitch(`switch`: Switch?) {
    // A null switch is a no-op because the safe call skips the whole assignment.
    `switch`?.isChecked = !`switch`.isChecked
}
fun View.hideKeyboard() {
    val imm = ElnoRelApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(windowToken,0)
}

fun View.showKeyboard() {
    val imm = ElnoRelApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.showSoftInput(this, 0)
}

fun String.removeSpaces(): String {
    // Removes only the ordinary space character, not tabs or other whitespace.
    return replace(" ", "")
}

/**
 * Recursively unwraps ContextWrapper layers, for example a theme wrapper around an activity, and
 * returns null once no base is an Activity.
 */
fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}

fun Context.isDarkMode():Boolean {
    // Masks uiMode down to its night bits, so only an explicit night-yes counts as dark.
    val currentNightMode = this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return when (currentNightMode) {
        Configuration.UI_MODE_NIGHT_YES -> true
        else -> false
    }
}
