/*
 * Opens the amenity details screen for one amenity. The static start helper puts the amenity id
 * into the launching intent under "amenity_id". onCreate reads that id back and hands it, inside
 * the app theme, to the amenity details navigation graph, together with a callback that closes
 * this activity.
 */
package com.elnorel.elnorel.feature.amenity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.core.BaseActivity
import app.amenity.nav.AmenityDetailsNavGraph
import theme.AppTheme

class AmenityActivity : BaseActivity(null) {

    companion object {
        fun start(context: Context, amenityId: String) {
            val intent = Intent(context, AmenityActivity::class.java).apply {
                putExtra("amenity_id", amenityId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string rather than null, so the composables below
        // always get a non-null id.
        val amenityId = intent.getStringExtra("amenity_id").orEmpty()
        setContent { themedContent(amenityId = amenityId, activity = this) }
    }

    @Composable
    private fun themedContent(
        amenityId: String,
        activity: AmenityActivity
    ) {
        AppTheme {
            amenityScreen(amenityId = amenityId, activity = activity)
        }
    }

    @Composable
    private fun amenityScreen(
        amenityId: String,
        activity: AmenityActivity
    ) {
        AmenityDetailsNavGraph(
            amenityId = amenityId,
            onFinish = activity::finish
        )
    }
}
