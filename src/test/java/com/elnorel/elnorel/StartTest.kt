package com.elnorel.elnorel

import backend.StandInServer
import com.elnorel.elnorel.feature.legacy.intro.ui.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The start job: the manifest's Application and launcher bring a first-time, signed-out user
 * from the splash screen to the intro.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    /** The app's Koin, which its Application started, ends with the test, as it ends with the process on a phone. */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun `a first start runs from the launcher to the intro`() {
        assertEquals(IntroActivity::class.java, Launcher.toFirstScreen().javaClass)
    }
}
