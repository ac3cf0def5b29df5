/*
 * Renders AppTheme in a Robolectric activity and reads back the colors and dimensions it provides
 * through its accessors. The screen height decides which dimension set is chosen. The darkTheme
 * flag decides between a dark and a light color scheme.
 */
package app.theme

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppThemeTest {

    /**
     * The accessors can only be read inside the composition, so they are captured into these vars.
     * The vars stay null until the content has composed.
     */
    private fun provided(darkTheme: Boolean): Pair<ButterflyColors, ButterflyDimensions> {
        var colors: ButterflyColors? = null
        var dimens: ButterflyDimensions? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            AppTheme(darkTheme = darkTheme) {
                colors = ButterflyThemeAccessor.colors
                dimens = ThemeAccessor.dimens
            }
        }
        // Runs the recomposer's first dispatch, which the sandbox's later Compose tests would otherwise lose.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! assertions throw if the content never composed; the looper idle above lets it
        // compose first.
        return colors!! to dimens!!
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun tallScreenGetsTheLargeDimensionsAndTheDarkSchemeInDarkMode() {
        val (colors, dimens) = provided(darkTheme = true)
        // At 800dp tall the large set is chosen and at 640dp the small one, so the cutoff lies
        // between these two heights.
        assertEquals(ThemeDimensions.LargeDimensions, dimens)
        assertFalse(colors.toMaterialColors().isLight)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun shortScreenGetsTheSmallDimensionsAndALightSchemeInLightMode() {
        val (colors, dimens) = provided(darkTheme = false)
        assertEquals(ThemeDimensions.SmallDimensions, dimens)
        // The small set also has a shorter incoming-call unlock button than the large set.
        assertTrue(dimens.incomingCall.unlockButtonHeight < ThemeDimensions.LargeDimensions.incomingCall.unlockButtonHeight)
        assertTrue(colors.toMaterialColors().isLight)
    }
}
