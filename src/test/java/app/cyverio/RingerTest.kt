/*
 * Checks that Ringer hands the audio focus back when ringing stops and asks for it anew on the
 * next ring. Robolectric's shadow AudioManager records the last focus request and the last
 * abandoned one, so the test compares request objects by identity.
 */
package app.cyverio

import android.media.AudioManager
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RingerTest {

    /** The app's Koin, which its Application started, ends with the test. */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun stoppingTheRingGivesTheAudioFocusBackAndTheNextRingAsksForItAgain() {
        val context = RuntimeEnvironment.getApplication()
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        val ringer = Ringer(context)
        ringer.startRinging()
        val first = audio.lastAudioFocusRequest.audioFocusRequest

        ringer.stopRinging()
        assertSame(first, audio.lastAbandonedAudioFocusRequest)

        ringer.startRinging()
        // The second ring must send a new request object rather than reuse the abandoned one.
        assertNotSame(first, audio.lastAudioFocusRequest.audioFocusRequest)
        ringer.stopRinging()
    }
}
