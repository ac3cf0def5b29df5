/*
 * Shows the support-condition screen by placing SupportConditionFragment in the layout's
 * container. On Lollipop and later, content is laid out behind the status bar, and the bar is
 * tinted with the black_50 color. Each time the screen resumes, its name is reported to Firebase
 * Analytics.
 */
package com.elnorel.elnorel.feedback.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feedback.ui.fragment.SupportConditionFragment

class FeedbackGuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_guide_activity)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE
            // keeps the reported insets fixed when the system bars change.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        applyStatusBarColor()

        // After a recreation, the fragment manager restores the existing fragment, so replacing it
        // again would throw away its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.container, SupportConditionFragment.newInstance())
                commit()
            }
        }
    }

    private fun applyStatusBarColor() {
        // let the window draw the status bar background in the given color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.black_50)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to this screen from another one logs the screen
        // again.
        ElnoRelApplication.getFirebaseAnalytics().setCurrentScreen(this, "Support condition screen", null)
    }
}
