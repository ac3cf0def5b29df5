package com.elnorel.elnorel

import android.graphics.Bitmap
import android.graphics.Canvas
import backend.StandInServer
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README, "Start"): with the network pointed at the stand-in server
 * (stubs/server), launches the app from its manifest's launcher under Robolectric, runs it to
 * the first screen that it settles on, and saves a screenshot of that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    companion object {
        /** Started before Robolectric builds the Application, so that the app's first client already goes to it. */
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
    fun start() {
        val screen = Launcher.toFirstScreen()
        val view = screen.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        val file = File("target/start.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start: the app settled on ${screen.javaClass.name}; screenshot: $file")
    }
}
