package app.theme2

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

/**
 * The colour mode that the user picked, kept in its own preferences file: one of
 * AppCompatDelegate's MODE_NIGHT_ constants, MODE_NIGHT_FOLLOW_SYSTEM until one is saved.
 * ElnoRelApplication applies it at start; the colour-mode screens save it.
 */
class ColorModeRepository(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getColorMode(): Int = preferences.getInt(KEY_COLOR_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    fun setColorMode(colorMode: Int) {
        preferences.edit().putInt(KEY_COLOR_MODE, colorMode).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "color_mode_prefs"
        const val KEY_COLOR_MODE = "color_mode"
    }
}
