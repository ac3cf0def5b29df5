/*
 * Acts as an invisible trampoline for shortcut intents. createIntent puts the shortcut type,
 * tenant ID and device ID into extras. onCreate reads them back and broadcasts the matching
 * PanelWidget action intent through the application instance. The activity finishes itself in
 * onStart, so the broadcast's receiver does the actual work.
 */
package com.elnorel.elnorel.legacy.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.legacy.home_screen_app_widget.PanelWidget
import com.elnorel.elnorel.utils.Logger2

class ShortcutsActivity : BaseActivity() {

    private lateinit var widgetAction: String
    private lateinit var mTenantId: String
    private lateinit var mDeviceId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.log(TAG, "onCreate: ")
        super.onCreate(savedInstanceState)

        // With no extras these lateinit fields stay unset, and reading widgetAction below then
        // throws UninitializedPropertyAccessException.
        intent.extras?.let {
            mTenantId = it.getString("tenant_id", null)
            mDeviceId = it.getString("device_id", null)
            widgetAction = it.getString("shortcut_type", null)
        }
        ElnoRelApplication.getInstance().also { app ->
            app.sendBroadcast(PanelWidget.createActionIntent(app, widgetAction, mTenantId, mDeviceId))
        }
    }

    override fun onStart() {
        super.onStart()
        // onCreate has already sent the broadcast by now, so finishing here closes the activity
        // before it is on screen for long.
        this.finish()
    }

    companion object IntentFactory {
        private const val TAG = "ShortcutActivity"

        fun createIntent(
            context: Context?,
            type: String,
            tenantId: String,
            deviceId: String
        ) : Intent {
            return Intent(context, ShortcutsActivity::class.java).apply {
                // The extra keys must match those read in onCreate, or the fields receive null.
                action = "shortcut_open_door"
                putExtra("shortcut_type", type)
                putExtra("tenant_id", tenantId)
                putExtra("device_id", deviceId)
            }
        }
    }
}
