/*
 * Relays a home-screen shortcut tap to the panel widget. onCreate reads the shortcut type, tenant
 * id and device id from the extras that createIntent packs, then passes them to
 * PanelWidget.createIntent and sends the result as a broadcast. onStart then finishes the
 * activity, so no screen is shown. The extra keys in createIntent and onCreate must stay
 * identical.
 */
package com.elnorel.elnorel.feature.legacy.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.home_screen_app_widget.PanelWidget
import app.support.Logger2

@StabilityInferred(parameters = 0)
class ShortcutsActivity : BaseActivity(null) {
    private lateinit var mTenantId: String
    private lateinit var mDeviceId: String

    private lateinit var widgetAction: String

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.info("ShortcutActivity", "onCreate: ")
        super.onCreate(savedInstanceState)

        intent.extras?.let { extras ->
            mTenantId = extras.getString("tenant_id", null)
            mDeviceId = extras.getString("device_id", null)
            widgetAction = extras.getString("shortcut_type", null)
        }

        // The broadcast is sent from the application context rather than from this activity, which
        // finishes right after in onStart.
        val context = ElnoRelApplication.getInstance()
        context.sendBroadcast(
            PanelWidget.createIntent(
                context,
                widgetAction,
                mTenantId,
                mDeviceId
            )
        )
    }

    override fun onStart() {
        super.onStart()

        // Only forwards the shortcut to the widget, so there is nothing to show
        finish()
    }

    companion object {
        fun createIntent(
            context: Context,
            type: String,
            tenantId: String,
            deviceId: String
        ): Intent {
            return Intent(context, ShortcutsActivity::class.java).apply {
                // Every shortcut type uses the same action. The shortcut type itself travels in
                // the "shortcut_type" extra, which becomes the widget action read in onCreate.
                action = "shortcut_open_door"
                putExtra("shortcut_type", type)
                putExtra("tenant_id", tenantId)
                putExtra("device_id", deviceId)
            }
        }
    }
}
