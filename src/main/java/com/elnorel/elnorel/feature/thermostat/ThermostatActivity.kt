/*
 * Shows a thermostat screen for one building unit: the companion start puts both ids into an
 * Intent, onCreate reads them back and fails fast if either is missing, then sets Compose content
 * wrapped in AppTheme, whose back callback finishes this activity.
 */
package com.elnorel.elnorel.feature.thermostat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elnorel.elnorel.core.BaseActivity
import app.theme.AppTheme
import gd.ThermostatScreen

class ThermostatActivity : BaseActivity(null) {

    companion object {
        /**
         * The extra keys written here must match those read in onCreate, or the activity throws on
         * launch.
         */
        fun start(context: Context, buildingId: String, unitId: String) {
            context.startActivity(
                Intent(context, ThermostatActivity::class.java).apply {
                    putExtra("building_id", buildingId)
                    putExtra("unit_id", unitId)
                },
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null when the extra is absent, so an Intent lacking either id
        // throws IllegalArgumentException before any content is set.
        val buildingId = intent.getStringExtra("building_id")
            ?: throw IllegalArgumentException("Building ID is required")
        val unitId = intent.getStringExtra("unit_id")
            ?: throw IllegalArgumentException("Unit ID is required")
        setContent {
            ThermostatScaffold(buildingId, unitId, this)
        }
    }
}

@Composable
private fun ThermostatScaffold(
    buildingId: String,
    unitId: String,
    activity: ThermostatActivity,
) {
    AppTheme {
        ThermostatContent(buildingId, unitId, activity)
    }
}

@Composable
private fun ThermostatContent(
    buildingId: String,
    unitId: String,
    activity: ThermostatActivity,
) {
    // Modifier is the empty modifier, and onBack closes the hosting activity.
    ThermostatScreen(
        buildingId,
        unitId,
        Modifier,
        onBack = { activity.finish() },
    )
}
