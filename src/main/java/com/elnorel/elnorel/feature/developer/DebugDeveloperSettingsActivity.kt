/*
 * Shows the debug developer settings screens in a Compose activity that callers start with the
 * intent from createIntent. The screen is drawn inside AppTheme, and the nav host's onFinish
 * callback closes the activity.
 */
package com.elnorel.elnorel.feature.developer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import com.elnorel.elnorel.core.BaseActivity
import developersettings.DebugDeveloperSettingsNavHost
import theme.AppTheme

class DebugDeveloperSettingsActivity : BaseActivity(null) {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DebugDeveloperSettingsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turning off decor fitting lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            AppTheme {
                DebugDeveloperSettingsNavHost(
                    onFinish = { finish() },
                )
            }
        }
    }
}
