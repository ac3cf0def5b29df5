package theme2

import androidx.appcompat.app.AppCompatDelegate
import theme.ColorModePreferences

/**
 * Changes the app's colour mode: [applyNightMode] switches AppCompat's night mode at once, and
 * [commit] stores the applied mode so that the next start uses it too.
 */
class NightModeUseCase(private val preferences: ColorModePreferences = ColorModePreferences()) {

    data class NightModeState(val nightMode: Int)

    private var applied: NightModeState? = null

    fun applyNightMode(state: NightModeState) {
        AppCompatDelegate.setDefaultNightMode(state.nightMode)
        applied = state
    }

    /** Stores the last applied mode; without one, nothing changes. */
    fun commit() {
        applied?.let { preferences.setColorMode(it.nightMode) }
        applied = null
    }
}
