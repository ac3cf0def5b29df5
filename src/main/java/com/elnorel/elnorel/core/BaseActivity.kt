@file:OptIn(KoinInternalApi::class)

package com.elnorel.elnorel.core

import analytics.events.setThemeSystemBars
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.analytics.AnalyticsTracker
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import com.elnorel.elnorel.model.domain.analytics.ScreenId

/**
 * Abstract activity class providing common functionality for activities within the application.
 * This class sets up screen tracking and manages window configuration.
 *
 * @param screenId The unique identifier for the screen, used for analytics tracking.
 */
abstract class BaseActivity(
    private val screenId: ScreenId?,
) : AppCompatActivity() {

    /**
     * Resolved from the Koin scope only on first use, so screens with a null screenId never look
     * up the tracker.
     */
    private val tracker: Lazy<AnalyticsTracker> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Sets up the window when the activity is created.
     */
    protected open fun configureWindow() {
        setThemeSystemBars()
    }

    /**
     * Called when the activity is starting. Configures the window and tracks the screen view.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down,
     * this Bundle contains the data it most recently supplied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Subclasses that override configureWindow run after super.onCreate and before the screen
        // view is recorded.
        super.onCreate(savedInstanceState)
        configureWindow()

        // A null screenId turns tracking off; the reported class is the concrete subclass, not
        // BaseActivity.
        screenId?.let {
            tracker.value.trackScreen(screenId = screenId, screenClazz = this::class.java)
        }
    }

    /**
     * Marks the window as secure while paused on API 30 and below.
     *
     * @see onWindowFocusChanged
     */
    override fun onPause() {
        // On API 30 and below the secure flag follows pause and resume; the flag is added before
        // super.onPause so the window is already secure as it leaves the foreground.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onPause()
    }

    /**
     * Clears the secure flag when resumed on API 30 and below.
     *
     * @see onWindowFocusChanged
     */
    override fun onResume() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onResume()
    }

    /**
     * Called when the window containing the activity gains or loses focus.
     * Above API 30, marks the window as secure while it has no focus to prevent screenshots or screen recording.
     *
     * @param hasFocus True if the window has gained focus, false otherwise.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The SDK checks here and in onPause/onResume split at the same level, so on any device
        // only one of the two paths toggles FLAG_SECURE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (hasFocus) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }
}
