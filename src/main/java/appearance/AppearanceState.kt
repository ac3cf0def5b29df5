/*
 * Holds the chosen night mode and turns it into one flag per radio row, and any other mode value
 * leaves all three flags false.
 */
package appearance

import androidx.appcompat.app.AppCompatDelegate

data class AppearanceState(val colorMode: Int = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {

    val isSystemDefault: Boolean
        get() = colorMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM

    val isLight: Boolean
        get() = colorMode == AppCompatDelegate.MODE_NIGHT_NO

    val isDark: Boolean
        get() = colorMode == AppCompatDelegate.MODE_NIGHT_YES
}
