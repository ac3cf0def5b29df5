/*
 * Checks that applyNightMode sets AppCompatDelegate's default night mode at once.
 * ColorModePreferences, read through NightModeReader, keeps its earlier value until commit. After
 * commit, both the reader and a freshly built preferences object give the new mode.
 */
package theme2

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import theme.ColorModePreferences

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NightModeUseCaseTest {

    private val preferences = ColorModePreferences(RuntimeEnvironment.getApplication())

    @Test
    fun aChosenModeIsAppliedAtOnceAndKeptOnlyWhenCommitted() {
        val useCase = NightModeUseCase(preferences)
        val reader = NightModeReader(preferences)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, reader.getMode())

        useCase.applyNightMode(NightModeUseCase.NightModeState(AppCompatDelegate.MODE_NIGHT_YES))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, reader.getMode())

        useCase.commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, reader.getMode())
        // A new ColorModePreferences on the same application sees the mode, so the committed value
        // is not held only in the first instance.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ColorModePreferences(RuntimeEnvironment.getApplication()).getNightMode())
    }
}
