package theme

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import org.koin.core.context.GlobalContext

/**
 * The colour mode that the user chose, one of AppCompat's night modes (follow the system until a
 * choice is stored), kept in the app's default shared preferences. The application applies it at
 * start; the appearance screens read and change it.
 */
open class ColorModePreferences @JvmOverloads constructor(
    private val context: Context = GlobalContext.get().get(),
) {
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    fun getColorMode(): Int = preferences.getInt(KEY_COLOR_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    fun colorMode(): Int = getColorMode()

    fun getNightMode(): Int = getColorMode()

    fun setColorMode(nightMode: Int) {
        preferences.edit().putInt(KEY_COLOR_MODE, nightMode).apply()
    }

    private companion object {
        const val KEY_COLOR_MODE = "color_mode"
    }
}
