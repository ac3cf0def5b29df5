/*
 * Shows three radio buttons for dark, light or follow-system color mode, and checks the one that
 * matches the night mode stored in ColorModePreferences. Tapping a button passes the matching
 * AppCompatDelegate mode to ColorModeViewModel and closes the screen at once. The up arrow, drawn
 * as a close icon, closes without any change. The view model is created lazily, so vmFactory is
 * injected on the first tap, not in onCreate.
 */
package com.elnorel.elnorel.legacy.preferences.colormode.ui

import android.os.Bundle
import android.view.MenuItem
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import ids.ViewIds
import theme.ColorModePreferences
import colormodedi.InjectionHolder
import colormodevm.ColorModeViewModel
import javax.inject.Inject

class ChangeColorModeActivity : BaseActivity() {

    @Inject
    lateinit var vmFactory: ColorModeViewModel.Factory

    /**
     * Injection runs inside this lazy block, so vmFactory is set only once viewModel is first
     * read; reading vmFactory before then throws UninitializedPropertyAccessException.
     */
    private val viewModel: ColorModeViewModel by lazy {
        InjectionHolder.get().component().inject(this)
        ViewModelProviders.of(this, vmFactory).get(ColorModeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_color_mode)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        val colorModePreferences = ColorModePreferences()

        // Any stored value other than YES or NO, such as follow-system, checks the system button.
        when (colorModePreferences.getNightMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> findViewById<RadioButton>(ViewIds.radioDark)?.isChecked = true
            AppCompatDelegate.MODE_NIGHT_NO -> findViewById<RadioButton>(ViewIds.radioLight)?.isChecked = true
            else -> findViewById<RadioButton>(ViewIds.radioSystem)?.isChecked = true
        }

        // Each listener saves the mode and finishes in one step, so there is no separate confirm
        // or cancel after a tap.
        findViewById<RadioButton>(ViewIds.radioDark)?.setOnClickListener {
            viewModel.setNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            finish()
        }

        findViewById<RadioButton>(ViewIds.radioSystem)?.setOnClickListener {
            viewModel.setNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            finish()
        }

        findViewById<RadioButton>(ViewIds.radioLight)?.setOnClickListener {
            viewModel.setNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            finish()
        }

        AnalyticsTracker2.trackScreen(this, "Change App Theme")
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
