/*
 * Lets the user pick light, dark or system-default night mode from three radio buttons. The button
 * matching the stored ColorModePreferences value is checked on open. Each click passes the
 * matching AppCompatDelegate constant to the view model and closes the screen. The view model is
 * built lazily, and its first access runs Dagger injection so vmFactory is set before the provider
 * reads it.
 */
package com.elnorel.elnorel.preferences.colormode.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.preferences.colormode.data.ColorModePreferences
import com.elnorel.elnorel.preferences.colormode.di.component.ChangeColorModeActivitySubcomponent
import com.elnorel.elnorel.preferences.colormode.model.ChangeColorModeViewModel
import kotlinx.android.synthetic.main.activity_change_color_mode.*
import javax.inject.Inject

class ChangeColorModeActivity : BaseActivity() {

    @Inject
    lateinit var vmFactory: ChangeColorModeViewModel.ViewModelFactory

    /**
     * The lazy block injects before reading vmFactory, which is lateinit and would throw if read
     * first. It is only touched from the click listeners, so injection waits until the first
     * choice is made.
     */
    private val viewModel: ChangeColorModeViewModel by lazy {
        initDagger()
        ViewModelProviders.of(this, vmFactory).get(ChangeColorModeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_color_mode)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        val colorModePreferences = ColorModePreferences()
        // Any stored value outside the three known modes falls back to the default button, so one
        // button is always checked when the views exist.
        when(colorModePreferences.colorMode()){
            MODE_NIGHT_NO ->{
                radio_light?.isChecked = true
            }
            MODE_NIGHT_YES ->{
                radio_dark?.isChecked = true
            }
            MODE_NIGHT_FOLLOW_SYSTEM ->{
                radio_default?.isChecked = true
            }
            else -> {
                radio_default?.isChecked = true
            }
        }
        // Each listener saves and closes at once, with no confirm step, so tapping the already
        // checked button still calls setColorMode.
        radio_dark?.setOnClickListener {
            viewModel.setColorMode(MODE_NIGHT_YES)
            finish()
        }
        radio_default?.setOnClickListener {
            viewModel.setColorMode(MODE_NIGHT_FOLLOW_SYSTEM)
            finish()
        }
        radio_light?.setOnClickListener {
            viewModel.setColorMode(MODE_NIGHT_NO)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close icon set in onCreate only finishes, leaving the stored mode unchanged.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initDagger() = ChangeColorModeActivitySubcomponent.builder().build().inject(this)
}
