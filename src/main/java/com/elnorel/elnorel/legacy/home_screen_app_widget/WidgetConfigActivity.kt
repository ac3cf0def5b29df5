/*
 * Serves as the configuration screen for a home screen app widget. It reads the widget id from the
 * launching intent, leaves if the id is invalid, and sends signed-out users to LoginActivity.
 * Otherwise it sets a cancelled result carrying the widget id and shows a layout whose fragment
 * container is filled once the view model's tenants flow emits a non-empty list. The unit count
 * then picks the next step: no units closes the screen, several show SelectUnitFragment, and one
 * goes straight to SelectPanelFragment. The widget id and result intent are kept in the companion
 * object, so they are readable outside any one instance.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.ui.auth.signin.LoginActivity
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class WidgetConfigActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: WidgetConfigViewModel.Factory

    /**
     * The factory lambda injects this activity on the first access of viewModel, so
     * viewModelFactory is set just before it is returned; reading viewModelFactory any earlier
     * would throw.
     */
    private val viewModel: WidgetConfigViewModel by viewModels {
        (application as ElnoRelApplication).appComponent.widgetConfigComponentFactory().create().inject(this)
        viewModelFactory
    }

    private fun initObservers() {
        lifecycleScope.launch {
            launch {
                // This collector lives for the whole lifecycleScope, not only while started; any
                // code above -1 shows the toast, so -1 or lower means no error.
                viewModel.errorCode.collect { error ->
                    if (error > -1)
                        Toast.makeText(
                            this@WidgetConfigActivity,
                            "${getString(R.string.common_something_wrong)} \n " +
                                    getString(R.string.pin_custom_dialog_fragment_error_body),
                            Toast.LENGTH_SHORT
                        ).show()
                }
            }

            // This call suspends until the scope is cancelled and restarts the tenants collection
            // each time the activity reaches STARTED, so a repeated non-empty emission runs
            // navigation again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.tenantsFlow.collect { tenants ->
                        if (tenants.isNotEmpty()) {
                            navigateByUnitCount()
                        }
                    }
                }
            }
        }
    }

    private fun navigateByUnitCount() {
        // For example, two units replace the container with SelectUnitFragment, while exactly one
        // unit passes its id under "chosen_bmx_unit" to SelectPanelFragment.
        val listUnits = viewModel.getUnits()
        if (listUnits.isEmpty()) {
            Toast.makeText(
                this,
                getString(R.string.access_disabled_message),
                Toast.LENGTH_LONG
            ).show()
            finish()
        } else if (listUnits.size > 1) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, SelectUnitFragment())
            }.commit()
        } else {
            listUnits.firstOrNull()?.let { unit ->
                val bundle = Bundle().apply {
                    putString("chosen_bmx_unit", unit.id)
                }
                val selectPanelFragment = SelectPanelFragment().apply {
                    arguments = bundle
                }
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, selectPanelFragment, "SelectPanelFragment")
                    .commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            appWidgetId = it.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // finish() does not return, so the rest of onCreate still runs after this line.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish()

        initObservers()

        // A signed-out user gets a cancelled result holding the widget id, and LoginActivity then
        // starts in a new task.
        if (User.user == null) {
            Toast.makeText(
                this,
                getString(R.string.widget_config_activity_please_sign_in),
                Toast.LENGTH_LONG
            ).show()

            resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_CANCELED, resultValue)
            finish()

            val intent = Intent(this, LoginActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            startActivity(intent)
        }

        // The result defaults to RESULT_CANCELED, so leaving before configuration completes
        // reports the widget as not configured.
        resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_CANCELED, resultValue)
        setContentView(R.layout.widget_config)
    }

    companion object {
        /**
         * Only this class can write the id. It stays INVALID_APPWIDGET_ID until onCreate reads the
         * intent extra, and it keeps the last value across instances.
         */
        var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
            private set

        /**
         * It is assigned in onCreate, and reading it before then throws.
         */
        lateinit var resultValue: Intent
    }
}
