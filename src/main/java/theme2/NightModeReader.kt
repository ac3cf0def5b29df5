package theme2

import theme.ColorModePreferences

/** Reads the stored colour mode, one of AppCompat's night modes. */
class NightModeReader(private val preferences: ColorModePreferences = ColorModePreferences()) {
    fun getMode(): Int = preferences.getColorMode()
}
