/*
 * Tests two BitmapUtils helpers. loadBitmap with a null source calls its callback with null before
 * returning, which the flag checked right after the call shows. createInitialsAvatar returns a
 * bitmap of the requested width and height.
 */
package image

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BitmapUtilsTest {

    @Test
    fun aMissingPictureAnswersAtOnceWithNoBitmapAndTheAvatarHasTheAskedSize() {
        var answered = false
        BitmapUtils.loadBitmap(RuntimeEnvironment.getApplication(), null) { bitmap ->
            answered = true
            assertNull(bitmap)
        }
        assertTrue(answered)

        val avatar = BitmapUtils.createInitialsAvatar("AL", 96, 0xff3366cc.toInt())
        assertEquals(96, avatar.width)
        assertEquals(96, avatar.height)
    }
}
