package com.elnorel.elnorel

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Does what the phone's home screen does when the app's icon is tapped: asks the package manager
 * for the activity that the manifest marks MAIN/LAUNCHER, starts it through that intent, and
 * starts in turn each activity that it hands on to, until one stays. Robolectric has built the
 * Application that the manifest names before this runs.
 */
object Launcher {

    /** Runs the app from its launcher to the first screen that it settles on, and returns that screen. */
    fun toFirstScreen(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest declares no MAIN/LAUNCHER activity")
        // The phone creates the manifest's content providers when the app's process starts (Firebase's init provider).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers?.forEach {
            Class.forName(it.name).asSubclass(ContentProvider::class.java).getDeclaredConstructor().newInstance().attachInfo(app, it)
        }
        return settle(start(launch))
    }

    /** Runs the app on from [first], through each activity that it hands on to, to the screen that stays. */
    fun settle(first: ActivityController<out Activity>): Activity = settled(first).get()

    /** [settle], with the controller of the screen that stays (to move it on, e.g. to the background). */
    fun settled(first: ActivityController<out Activity>): ActivityController<out Activity> {
        var screen = first
        while (true) {
            val next = nextStarted(screen.get()) ?: return screen
            // The screen that handed on goes to the background, as on the phone, and is gone if it finished.
            screen.pause().stop()
            if (screen.get().isFinishing) screen.destroy()
            screen = start(next)
        }
    }

    fun start(intent: Intent): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        val name = intent.component?.className ?: intent.resolveActivity(app.packageManager)?.className
            ?: error("no activity answers $intent")
        val type = Class.forName(name).asSubclass(Activity::class.java)
        // As on the phone, an activity that finishes in onCreate is not started.
        val screen = Robolectric.buildActivity(type, intent).create()
        return if (screen.get().isFinishing) screen else screen.start().postCreate(null).resume().visible()
    }

    /**
     * Runs the main thread (and its clock, which drives animations) while the app's background
     * work goes on, until the screen starts another activity, or stays without one for four
     * seconds (a minute at most).
     */
    fun nextStarted(screen: Activity): Intent? {
        val main = shadowOf(Looper.getMainLooper())
        val started = shadowOf(screen.application)
        var quiet = 0
        repeat(600) {
            idle()
            started.nextStartedActivity?.let { return it }
            quiet = if (main.isIdle) quiet + 1 else 0
            if (quiet == 80) return null
        }
        return null
    }

    /**
     * Draws [screen]'s window, as the phone's next frame does (Robolectric draws none): a Compose
     * view whose size its parent fixes lays out what changed in it only when it is drawn.
     */
    fun draw(screen: Activity) {
        val window = screen.window.decorView
        window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
    }

    /** Runs the main thread and its clock for 50 ms while the background work goes on. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
}
