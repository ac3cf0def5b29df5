package app.theme2

import android.content.Context
import theme.ColorModePreferences

/**
 * The colour mode that the user picked ([ColorModePreferences], which the appearance screens
 * change), under the name by which ElnoRelApplication applies it at start and the lists read it.
 */
class ColorModeRepository(context: Context) : ColorModePreferences(context)
