/*
 * Configures a home screen widget. It reads the widget id from the launching intent and closes if
 * there is none. A signed-out user gets a cancelled result and is sent to login; otherwise the
 * config layout is shown with a cancelled result preset. View model observers close the screen on
 * an error code and, once tenants arrive, pick a fragment from the number of units. widgetId and
 * resultValue live in the companion object, so they are shared across instances.
 */
package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.support.PreferenceStore

class WidgetConfigActivity : BaseActivity(null) {
    companion object {
        /**
         * Starts at 0, which equals INVALID_APPWIDGET_ID. A launch without extras keeps whatever
         * value was stored before.
         */
        var widgetId: Int = 0
            private set
        /**
         * Assigned in onCreate on both paths past the id check, each time carrying the widget id;
         * reading it earlier throws.
         */
        lateinit var resultValue: Intent
    }

    private val viewModel by viewModel<WidgetConfigViewModel>()

    private fun initObservers() {

        lifecycleScope.launch {
            viewModel.errorCodes.collect {
                // Codes of -1 or below are ignored; any code of 0 or higher shows the toast and
                // closes the screen.
                if (it > -1) {
                    showToast(
                        getString(R.string.something_went_wrong)
                            .plus(" \n").plus(
                                getString(
                                    R.string.pin_custom_dialog_fragment_error_body
                                )
                            )
                    )
                    finish()
                }
            }
        }

        lifecycleScope.launch {
            // Collects only while started, so the fragment choice runs again after each return to
            // the foreground.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.tenants.collect { tenants ->
                    if (tenants.isNotEmpty()) {
                        showSelectionFragment()
                    }
                }
            }
        }
    }

    private val isLoggedIn
        get(): Boolean = PreferenceStore.getFlag("loggedin", false)

    private fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Zero units closes the screen. Two or more show SelectUnitFragment. Exactly one skips the
     * picker and opens SelectPanelFragment with that unit's id under "chosen_bmx_unit".
     */
    private fun showSelectionFragment() {
        val units = viewModel.getUnits()
        if (units.isEmpty()) {
            Toast.makeText(this, getString(R.string.access_disabled_message), Toast.LENGTH_LONG)
                .show()
            finish()
            return
        }

        if (units.size > 1) {
            // Adds only into an empty container, so repeated tenant emissions don't stack pickers.
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(
                    R.id.fragment_container, SelectUnitFragment()
                )
                transaction.commit()
            }
        } else {
            units.firstOrNull()?.let {
                val bundle = Bundle()
                bundle.putString(
                    "chosen_bmx_unit", it.id
                )
                val fragment = SelectPanelFragment()
                fragment.arguments = bundle

                val transaction = supportFragmentManager.beginTransaction()
                // Uses replace, so a repeated emission swaps the panel fragment instead of adding
                // another.
                transaction.replace(
                    R.id.fragment_container, fragment, "SelectPanelFragment"
                )

                transaction.commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        initObservers()

        if (!isLoggedIn) {
            Toast.makeText(this, getString(R.string.widget_config_activity_please_sign_in)
                , Toast.LENGTH_LONG).show()
            resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // The cancelled result is set before finishing, so the host does not place the widget.
            setResult(RESULT_CANCELED, resultValue)
            finish()

            Intent(this, LoginActivity::class.java)
                .apply {
                    // These flags start login in a task of its own, since this activity has
                    // already called finish.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                .also {
                    startActivity(it)
                }
            return
        }

        resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // Preset to cancelled, so backing out of the config screen does not place the widget.
        setResult(RESULT_CANCELED, resultValue)
        setContentView(R.layout.widget_config)
    }
}
