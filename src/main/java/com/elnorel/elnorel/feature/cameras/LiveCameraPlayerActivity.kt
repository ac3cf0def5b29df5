/*
 * Shows a live camera stream full screen with sensor-driven rotation. createIntent packs a URL and
 * cookie into extras that onCreate reads back for the LivePlayer composable. The caller's
 * orientation is saved before fullscreen starts and restored both by the player's stop callback
 * and by onDestroy.
 */
package com.elnorel.elnorel.feature.cameras

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import app.compose.cameras.LivePlayer
import theme.AppTheme

class LiveCameraPlayerActivity : ComponentActivity() {

    companion object {
        /**
         * Flag set for devices below Android R; IMMERSIVE_STICKY lets a swipe bring the bars back
         * only briefly, matching the swipe behaviour set on newer versions.
         */
        private const val stableFlags = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        /**
         * The extra keys written here must match the ones onCreate reads; a mismatch yields empty
         * values without any error.
         */
        fun createIntent(context: Context, url: String, cookie: String): Intent {
            return Intent(context, LiveCameraPlayerActivity::class.java).apply {
                putExtra("extra_url", url)
                putExtra("extra_cookie", cookie)
            }
        }
    }

    private var originalOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before enterFullscreen, which overwrites requestedOrientation with SENSOR;
        // swapping the order would make the exit paths restore SENSOR.
        originalOrientation = requestedOrientation

        enterFullscreen()

        // Missing extras become empty strings rather than null, so LivePlayer always receives
        // non-null arguments.
        val url = intent.getStringExtra("extra_url") ?: ""
        val cookie = intent.getStringExtra("extra_cookie") ?: ""

        setContent {
            AppTheme {
                // The cookie extra is passed as the iceUrl argument, and onStop lets the player
                // end this activity.
                LivePlayer(
                    mediaUrl = url,
                    iceUrl = cookie,
                    onStop = ::restoreOrientationAndExit
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the orientation and keep-screen-on changes made by enterFullscreen.
        requestedOrientation = originalOrientation
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun restoreOrientationAndExit() {
        // On Android R and above the bars are shown again before finishing; older versions skip
        // this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.show(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
            )
        }
        requestedOrientation = originalOrientation
        finish()
    }

    private fun enterFullscreen() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.let { controller ->
                controller.hide(
                    android.view.WindowInsets.Type.statusBars() or
                            android.view.WindowInsets.Type.navigationBars()
                )
                controller.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = stableFlags
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
